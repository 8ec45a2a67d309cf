package dev.dorletro.vanilladaytimecounter.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;

/**
 * Watches Minecraft's screenshots directory and captures newly finished PNG files as photos.
 */
final class PhotoScreenshotTracker {
  /** How often (in ticks) the screenshots directory is scanned for new files. */
  private static final int SCREENSHOT_SCAN_INTERVAL_TICKS = 20;
  private static final String SCREENSHOTS_DIRECTORY_NAME = "screenshots";
  /**
   * These 12 bytes are the zero-length IEND chunk that ends every complete PNG file.
   */
  private static final byte[] PNG_IEND_TRAILER = {0x00, 0x00, 0x00, 0x00, 0x49, 0x45, 0x4E, 0x44, (byte) 0xAE, 0x42, 0x60, (byte) 0x82};

  private Set<String> knownScreenshotNames = new HashSet<>();
  private int screenshotScanTickCounter;
  private boolean captureWasDisabled;

  void onJoin(Minecraft client) {
    // Snapshots the files already present, so screenshots taken before joining are never imported.
    knownScreenshotNames = listScreenshotNames(client);
    screenshotScanTickCounter = 0;
    captureWasDisabled = false;
  }

  void onDisconnect() {
    knownScreenshotNames = new HashSet<>();
  }

  void maybeCapturePhotoScreenshots(Minecraft client, WorldJournal journal) {
    // When disabled, only note it. When re-enabled, the next pass rebuilds the known-set from
    // scratch, so screenshots taken while disabled are never imported.
    if (!VanillaDayTimeCounterClient.CONFIG.capturePhotoScreenshots) {
      captureWasDisabled = true;
      return;
    }
    // Returns before the counter moves, so no scan happens without a world or a player.
    if (journal == null || client.level == null || client.player == null) {
      return;
    }
    if (captureWasDisabled) {
      captureWasDisabled = false;
      // This pass only takes a new snapshot. Importing starts at the next full interval.
      knownScreenshotNames = listScreenshotNames(client);
      screenshotScanTickCounter = 0;
      return;
    }

    screenshotScanTickCounter++;
    if (screenshotScanTickCounter < SCREENSHOT_SCAN_INTERVAL_TICKS) {
      return;
    }
    screenshotScanTickCounter = 0;

    Path directory = screenshotsDirectory(client);
    Set<String> currentNames = listScreenshotNames(client);
    for (String name : currentNames) {
      if (knownScreenshotNames.contains(name)) {
        continue;
      }
      Path screenshotFile = directory.resolve(name);
      // Files still being written are skipped and checked again on the next scan.
      if (!isCompletePng(screenshotFile)) {
        continue;
      }
      // A name is marked known only once its file is complete. A file still being written is tried
      // again on a later scan.
      knownScreenshotNames.add(name);
      // Day and position are read at scan time, which can be up to one interval after the shot was
      // taken.
      long day = VanillaDayTimeCounterClient.currentDay(client);
      String dimensionKey = VanillaDayTimeCounterClient.dimensionKey(client.level.dimension());
      journal.addPhoto(day, client.player.getX(), client.player.getY(), client.player.getZ(), dimensionKey, screenshotFile);
    }
  }

  /** Checks only the final bytes needed to find the PNG IEND trailer; partially written files do not have it yet. */
  private boolean isCompletePng(Path file) {
    try {
      long size = Files.size(file);
      if (size < PNG_IEND_TRAILER.length) {
        return false;
      }
      byte[] tail = new byte[PNG_IEND_TRAILER.length];
      try (SeekableByteChannel channel = Files.newByteChannel(file, StandardOpenOption.READ)) {
        channel.position(size - PNG_IEND_TRAILER.length);
        ByteBuffer buffer = ByteBuffer.wrap(tail);
        while (buffer.hasRemaining()) {
          // A file that shrinks between the size check and the read reaches end of stream here and
          // counts as incomplete.
          if (channel.read(buffer) < 0) {
            return false;
          }
        }
      }
      return Arrays.equals(tail, PNG_IEND_TRAILER);
    } catch (IOException exception) {
      // Any I/O failure counts as incomplete, and the file is tried again on the next scan.
      return false;
    }
  }

  private Path screenshotsDirectory(Minecraft client) {
    return client.gameDirectory.toPath().resolve(SCREENSHOTS_DIRECTORY_NAME);
  }

  private Set<String> listScreenshotNames(Minecraft client) {
    Path directory = screenshotsDirectory(client);
    if (!Files.isDirectory(directory)) {
      return new HashSet<>();
    }
    Set<String> names = new HashSet<>();
    try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, "*.png")) {
      for (Path entry : stream) {
        names.add(entry.getFileName().toString());
      }
    } catch (IOException exception) {
      // A listing failure yields whatever names were read so far, possibly none.
      System.err.println("[Vanilla DayTime Counter] Could not list screenshots directory: " + exception.getMessage());
    }
    return names;
  }
}
