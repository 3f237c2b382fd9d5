/*
 * Unit tests for Filter.isFit, which decides whether a property is taken, given a mask string, a
 * flag and two property sets, the last of which stands for the new file.
 */
package com.ibm.wsam.update.action.migrateprops;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class FilterTest {
    static Property p(String name, String value) {
        return new Property(name, value, false, null);
    }

    static Set set(Property p) {
        return new HashSet(Arrays.asList(new Property[] {p}));
    }

    /**
     * Passes the property as the only member of both sets.
     */
    boolean fits(String masks, boolean all, Property p) {
        return new Filter(masks, all).isFit(p, set(p), set(p));
    }

    @Test
    public void masksAreRegexesWithAnOptionalValueAndNoMasksFitAllOrNothing() {
        assertTrue(fits("", true, p("a", "1")));
        assertFalse(fits(null, false, p("a", "1")));
        // Masks are comma separated; a mask with = matches both name and value, so port=1 takes
        // port only with value 1, while the dal.tema regex takes any value.
        String masks = "dal\\.tema\\..*, port=1";
        assertTrue(fits(masks, false, p("dal.tema.port", "2")));
        assertFalse(fits(masks, false, p("dal.itmsoap.port", "2")));
        assertTrue(fits(masks, false, p("port", "1")));
        assertFalse(fits(masks, false, p("port", "2")));
    }

    @Test
    public void customFitsAValueTheNewFileDoesNotHave() {
        // [CUSTOM] takes a property whose value differs from the third set's: a=1 against a=2
        // fits, a=1 against a=1 does not.
        Filter custom = new Filter("[CUSTOM]", false);
        assertTrue(custom.isFit(p("a", "1"), set(p("a", "1")), set(p("a", "2"))));
        assertFalse(custom.isFit(p("a", "1"), set(p("a", "1")), set(p("a", "1"))));
    }
}
