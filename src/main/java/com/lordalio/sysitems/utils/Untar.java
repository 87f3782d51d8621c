/*
 * Unpacks a tar file with Commons Compress, one entry at a time in archive order. Any failure is
 * logged and becomes false, so callers check the result instead of catching exceptions.
 */
package com.lordalio.sysitems.utils;

import com.lordalio.sys.utils.StackTraceUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.log4j.Logger;

public class Untar {
	private static Logger logger = Logger.getLogger(Untar.class);

	/**
	 * Extracts the tar file into outputFolder, which is created if needed. Entries keep their
	 * paths inside the archive, so a top-level "reading.json" ends up as outputFolder/reading.json.
	 * Returns false, after logging, if anything fails.
	 */
	public boolean untarIt(String inputFile, String outputFolder) {
		// Made absolute and normalized so that the startsWith check below compares paths of the
		// same form.
		Path baseFolder = Paths.get(outputFolder).toAbsolutePath().normalize();
		try (TarArchiveInputStream tis = new TarArchiveInputStream(
				new BufferedInputStream(Files.newInputStream(Paths.get(inputFile))))) {
			Files.createDirectories(baseFolder);
			TarArchiveEntry entry;
			while ((entry = tis.getNextEntry()) != null) {
				Path target = baseFolder.resolve(entry.getName()).normalize();
				// A name such as "../x" normalizes to a path outside the base, fails here and
				// stops the extraction; files already written stay on disk.
				if (!target.startsWith(baseFolder)) {
					throw new IOException("Entry is outside the output folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					// tis ends at the current entry's boundary, so this copies exactly one entry's
					// bytes and overwrites any existing file.
					Files.copy(tis, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		} catch (Exception e) {
			logger.error(StackTraceUtil.getStackTrace(e));
			return false;
		}
	}
}
