package dev.dorletro.vanilladaytimecounter.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

/**
 * Owns the registered GPU textures of the journal's photos, keyed by file path.
 * Failed loads are remembered as broken so they neither retry every frame nor spam the log.
 */
final class PhotoTextureCache {
  static final class CachedPhoto {
    /** null when the photo could not be loaded. */
    final Identifier textureId;
    final int width;
    final int height;

    CachedPhoto(Identifier textureId, int width, int height) {
      this.textureId = textureId;
      this.width = width;
      this.height = height;
    }
  }

  /** Shared marker for photos that failed to load. */
  private static final CachedPhoto BROKEN_PHOTO = new CachedPhoto(null, 0, 0);

  /**
   * Keyed by the full resolved path string. Broken markers are stored here as well.
   */
  private static final Map<String, CachedPhoto> CACHE = new HashMap<>();

  private PhotoTextureCache() {
  }

  /** Resolves a photo to its registered texture, reading the file once per path. */
  static CachedPhoto resolve(WorldJournal journal, WorldJournal.PhotoEntry entry) {
    Path file = journal.photoDir().resolve(entry.fileName);
    String cacheKey = file.toString();
    CachedPhoto cached = CACHE.get(cacheKey);
    // Broken entries are returned from here too, so a failed file is not read again until it is
    // released.
    if (cached != null) {
      return cached;
    }

    try (InputStream input = Files.newInputStream(file)) {
      NativeImage image = NativeImage.read(input);
      // The image is closed here because no texture takes it over.
      if (image.getWidth() <= 0 || image.getHeight() <= 0) {
        System.err.println("[Vanilla DayTime Counter] Photo decoded with invalid size "
            + image.getWidth() + "x" + image.getHeight() + ": " + file);
        image.close();
        CACHE.put(cacheKey, BROKEN_PHOTO);
        return BROKEN_PHOTO;
      }

      DynamicTexture texture = new DynamicTexture(() -> "vanilladaytimecounter photo " + entry.fileName, image);
      Identifier textureId = Identifier.fromNamespaceAndPath("vanilladaytimecounter", "photo/" + entry.fileName);
      // After registering, the texture manager holds the texture until release or releaseAll frees
      // it.
      Minecraft.getInstance().getTextureManager().register(textureId, texture);
      CachedPhoto resolved = new CachedPhoto(textureId, image.getWidth(), image.getHeight());
      CACHE.put(cacheKey, resolved);
      return resolved;
    } catch (IOException exception) {
      // Stays -1 when the size lookup fails as well.
      long size = -1L;
      try {
        size = Files.size(file);
      } catch (IOException ignored) {
      }
      System.err.println("[Vanilla DayTime Counter] Could not load photo ("
          + size + " bytes) " + file + ": " + exception.getMessage());
      CACHE.put(cacheKey, BROKEN_PHOTO);
      return BROKEN_PHOTO;
    }
  }

  /** Drops one photo's texture from the cache and releases it. */
  static void release(Path photoDir, String fileName) {
    String cacheKey = photoDir.resolve(fileName).toString();
    CachedPhoto removed = CACHE.remove(cacheKey);
    // Broken entries have no texture, but removing them still lets the next resolve retry the
    // file.
    if (removed != null && removed.textureId != null) {
      Minecraft.getInstance().getTextureManager().release(removed.textureId);
    }
  }

  static void releaseAll() {
    TextureManager textureManager = Minecraft.getInstance().getTextureManager();
    for (CachedPhoto cached : CACHE.values()) {
      if (cached.textureId != null) {
        textureManager.release(cached.textureId);
      }
    }
    // Cleared only after every texture has been released. This also drops broken markers, so later
    // resolves read the files again.
    CACHE.clear();
  }
}
