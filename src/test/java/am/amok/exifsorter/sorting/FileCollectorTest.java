/*
 * Builds a FileCollector over a temporary folder with the supported extensions and checks which
 * files it yields with and without recursion.
 */
package am.amok.exifsorter.sorting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import am.amok.exifsorter.config.AppConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Which files a folder yields.
 */
class FileCollectorTest {

	@TempDir
	Path temp;

	/**
	 * Paths are made relative so the expected sets do not depend on where the temporary folder
	 * lies.
	 */
	private Set<Path> collect(final boolean recursive) {
		return new FileCollector().addRoot(temp).addExtensions(AppConstants.SUPPORTED_EXTENSIONS).setRecursive(recursive)
				.collect().getFiles().stream().map(temp::relativize).collect(Collectors.toSet());
	}

	@Test
	void imagesOfSubfoldersOnlyWhenAsked() throws Exception {
		Files.createDirectories(temp.resolve("sub"));
		// The uppercase .JPG is accepted, while a.xmp and a file named only jpg are left out.
		// sub/d.jpeg is found only when recursive is true.
		for (final String name : List.of("a.JPG", "b.jpe", "c.thm", "a.xmp", "jpg", "sub/d.jpeg")) {
			Files.writeString(temp.resolve(name), "");
		}
		assertEquals(Set.of(Path.of("a.JPG"), Path.of("b.jpe"), Path.of("c.thm")), collect(false));
		assertEquals(Set.of(Path.of("a.JPG"), Path.of("b.jpe"), Path.of("c.thm"), Path.of("sub/d.jpeg")), collect(true));
	}
}
