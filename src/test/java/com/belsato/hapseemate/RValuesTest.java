/*
 * Reads the checked-in R.java as text and walks it with one regular expression. It remembers the
 * nested class seen last and compares each int constant with the same field in the build's R
 * class, found by reflection. For every type except styleable, it also checks that the value
 * resolves to a resource entry with that field's name.
 */
package com.belsato.hapseemate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The generated R keeps the values that the given R.java holds, and those ids name their resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RValuesTest {

    @Test
    public void generatedRKeepsGivenValues() throws Exception {
        String given = new String(Files.readAllBytes(
                Paths.get("src/main/java/com/belsato/hapseemate/R.java")), StandardCharsets.UTF_8);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Group 1 matches a class header; groups 2 and 3 match an int constant in decimal or hex.
        // Array constants such as "int[] x = {" do not match, because "int" must be followed by a
        // space.
        Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+) = (0x[0-9a-fA-F]+|\\d+);").matcher(given);
        String type = null;
        int compared = 0;
        while (m.find()) {
            if (m.group(1) != null) {
                type = m.group(1);
                continue;
            }
            Field field;
            try {
                // A type or field that the generated R lacks is skipped without counting, so only
                // the names both sides share are compared.
                field = Class.forName("com.belsato.hapseemate.R$" + type).getField(m.group(2));
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                continue;
            }
            // Integer.decode accepts both the "0x..." and the plain decimal forms that the pattern
            // captures.
            int value = Integer.decode(m.group(3));
            assertEquals(type + "." + m.group(2), value, field.getInt(null));
            // Styleable ints are indexes into attribute arrays, not resource ids, so they are not
            // looked up as resources.
            if (!"styleable".equals(type)) {
                // Resource names with dots appear with underscores in R, so "Theme.App" is
                // compared as "Theme_App".
                assertEquals(m.group(2), res.getResourceEntryName(value).replace('.', '_'));
            }
            compared++;
        }
        // Requiring more than 100 comparisons stops the test passing when the pattern or the
        // reflection matches almost nothing.
        assertTrue("compared " + compared, compared > 100);
    }
}
