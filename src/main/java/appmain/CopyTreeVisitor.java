/*
 * Mirrors a directory tree under dest when passed to Files.walkFileTree. Each directory is created
 * at its path relative to src before its files are visited, and each file is then copied there,
 * overwriting a file of that name.
 */
package appmain;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Copies the tree at src into dest, replacing files that are there.
 */
final class CopyTreeVisitor extends SimpleFileVisitor<Path>
{
   final Path dest;
   final Path src;

   CopyTreeVisitor(Path dest, Path src)
   {
      this.dest = dest;
      this.src = src;
   }

   @Override
   public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
   {
      // Resolving the relative path as a string lets src and dest sit on different file systems;
      // for src /a and dir /a/b it makes dest/b.
      Files.createDirectories(dest.resolve(src.relativize(dir).toString()));
      return FileVisitResult.CONTINUE;
   }

   @Override
   public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
   {
      Files.copy(file, dest.resolve(src.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
      return FileVisitResult.CONTINUE;
   }
}
