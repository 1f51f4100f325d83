package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class FontTest {
    @Test
    void theFontHasEveryLetterOfTheClientsAndTheServersTexts() throws Exception {
        // Called first so that GameFont.load runs against the headless libGDX and the no-op GL
        // that Play.server sets up.
        Play.server();
        GameFont.load();
        StringBuilder missing = new StringBuilder();
        for (String dir : new String[] {"src/main/java", "stubs/server"}) {
            try (Stream<Path> files = Files.walk(Path.of(dir)).filter(Files::isRegularFile)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    for (char c : Files.readString(file).toCharArray()) {
                        if (Character.isLetter(c) && GameFont.chars.indexOf(c) < 0 && missing.indexOf(String.valueOf(c)) < 0) {
                            missing.append(c);
                        }
                    }
                }
            }
        }
        assertEquals("", missing.toString(), "letters the font lacks");
    }
}
