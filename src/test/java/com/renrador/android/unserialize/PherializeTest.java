/*
 * Reads PHP-serialized text with Pherialize and checks lookups by key. It first uses a hand-built
 * array holding every value kind, then the customization text of a Car parsed from JSON.
 */
package com.renrador.android.unserialize;

import com.google.gson.Gson;
import com.renrador.android.model.Car;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PherializeTest {

    /** The colour sits after values of every type, a nested array and Cyrillic text (lengths in bytes). */
    @Test
    public void readsFillcolorPastOtherValues() {
        // Each s: length counts UTF-8 bytes, so the six Cyrillic letters of the name count as 12;
        // counting characters would misplace every later key.
        MixedArray array = Pherialize.unserialize("a:7:{s:4:\"name\";s:12:\"Нексия\";s:4:\"size\";i:3;"
                + "s:7:\"opacity\";d:0.5;s:4:\"show\";b:1;s:4:\"icon\";N;"
                + "s:5:\"extra\";a:2:{i:0;s:1:\"x\";i:1;a:1:{s:1:\"k\";i:-2;}}"
                + "s:9:\"fillcolor\";s:7:\"#ff0000\";}").toArray();
        assertEquals("#ff0000", array.getString("fillcolor"));
        assertEquals("Нексия", array.getString("name"));
        // Nested arrays are reached with get then toArray at each level; an integer key is looked
        // up as a number, and an int value comes back as its text, so -2 reads as "-2".
        assertEquals("-2", array.get("extra").toArray().get(1).toArray().getString("k"));
        // A serialized N and a key that is not present both read as null.
        assertNull(array.getString("icon"));
        assertNull(array.getString("stroke"));
    }

    /** A car's colour as the positions reply gives it; without customization there is none to read. */
    @Test
    public void carColourComesFromItsCustomization() {
        Gson gson = new Gson();
        // The customization field holds serialized text inside a JSON string, which is why its
        // quotes are escaped twice.
        Car car = gson.fromJson("{\"id\":\"101\",\"customization\":\"a:1:{s:9:\\\"fillcolor\\\";s:7:\\\"#43a047\\\";}\"}", Car.class);
        car.setColor(Pherialize.unserialize(car.getCustomization()).toArray().getString("fillcolor"));
        assertEquals("#43a047", car.getColor());

        Car plain = gson.fromJson("{\"id\":\"104\",\"customization\":\"\"}", Car.class);
        // An empty customization comes back from the getter as N/A, and a car whose colour was
        // never set also reports N/A.
        assertEquals("N/A", plain.getCustomization());
        assertEquals("N/A", plain.getColor());
    }
}
