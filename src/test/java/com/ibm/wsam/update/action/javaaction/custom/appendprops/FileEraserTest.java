/*
 * Unit tests for FileEraser: each case writes the remove text and the file as one string with |
 * between lines, runs clean on the file's lines and compares the lines left. The cases cover a
 * plain block, a block bounded by {BEGIN_ANCHOR} and {END_ANCHOR} lines, and {REMOVE_ALL} and
 * {REMOVE_PROPERTY} entries.
 */
package com.ibm.wsam.update.action.javaaction.custom.appendprops;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class FileEraserTest {
    /** the file's lines left after erasing the remove text's lines, both given with | between lines */
    static String clean(String remove, String file) {
        // The -1 limit keeps trailing empty strings, so an empty last line of the file survives
        // the split; the remove text below is split without it, which drops them.
        ArrayList lines = new ArrayList(Arrays.asList(file.split("\\|", -1)));
        new FileEraser(Arrays.asList(remove.split("\\|"))).clean(lines);
        return String.join("|", lines);
    }

    @Test
    public void withoutAnchorsTheFirstLineIsTheBodyAndTheRestFollowIt() {
        // The later block loses # fix, a=1 and b=2 but keeps the blank line inside it, while the
        // earlier identical block stays: x=0, an empty line and y=0 remain after it.
        assertEquals("# fix|a=1|b=2|x=0||y=0", clean("# fix|a=1|b=2", "# fix|a=1|b=2|x=0|# fix|a=1||b=2|y=0"));
    }

    @Test
    public void anchoredBodyLinesGoAndLinesBeforeAndAfterItWhenTheyAdjoinIt() {
        assertEquals("x=0||c=3|y=0|# footer", clean("# header|{BEGIN_ANCHOR}a=.*|{END_ANCHOR}b=.*|# footer",
                "x=0|# header||a=1||c=3|b=2|# footer|y=0|# footer"));
        assertEquals("# header|x=0|z=0|# footer", clean("# header|{BEGIN_ANCHOR}a=.*|{END_ANCHOR}b=.*|# footer",
                "# header|x=0|a=1|b=2|z=0|# footer"));
    }

    @Test
    public void anchoredBodyLinesGoInAnyOrderAmongOtherLines() {
        assertEquals("x=0|y=0", clean("{BEGIN_ANCHOR}# begin|m1=.*|m2=.*|{END_ANCHOR}# end", "x=0|# begin|m2=1|m1=1|# end|y=0"));
        // Only the first anchored span, a=1 through b=2, goes; the later b=4 stays after c=3.
        assertEquals("c=3|b=4", clean("{BEGIN_ANCHOR}a=.*|{END_ANCHOR}b=.*", "a=1|b=2|c=3|b=4"));
    }

    @Test
    public void aMissingBodyLeavesAllButRemoveAllAndRemovePropertyLines() {
        // The body lines appear in the wrong order (gone2=1 before gone=1), so they stay; tmp.a
        // and tmp.b go by the regex, and both the indented commented old.key line and old.key=4
        // go, while old.keyx=1 stays.
        assertEquals("gone2=1|gone=1|old.keyx=1", clean("{BEGIN_ANCHOR}gone=1|{END_ANCHOR}gone2=1|{REMOVE_ALL}tmp\\..*"
                + "|{REMOVE_PROPERTY}old.key", "tmp.a=1|gone2=1|gone=1| # old.key = 3|old.keyx=1|tmp.b=2|old.key=4"));
    }
}
