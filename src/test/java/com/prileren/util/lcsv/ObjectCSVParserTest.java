/*
 * Tests that ObjectCSVParser maps each CSV data row to a Row object, matching @Column names
 * against the header row.
 */
package com.prileren.util.lcsv;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;

public class ObjectCSVParserTest {
    enum Kind {TOWER, BOX}

    /**
     * Columns bind by header name, not position; "Z" never appears in the test files, and noColumn
     * has no annotation, so neither is ever set.
     */
    static class Row {
        @Column(name = "A") String name;
        /**
         * -1 shows when a field is left untouched.
         */
        @Column(name = "B") int count = -1;
        @Column(name = "F") Kind kind;
        @Column(name = "G") int[] stars;
        @Column(name = "Z") String notInFile = "kept";
        String noColumn;
    }

    static List<Row> parse(String csv) throws Exception {
        return new ObjectCSVParser<Row>(Row.class).parse(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void headerNamesColumnsAndEachRowIsAnObject() throws Exception {
        // The header order G,X,A,B differs from the field order and X has no field; lines end in
        // both CRLF and LF, and the quoted cell uses doubled quotes, so "a,""b""" reads as a,"b".
        List<Row> rows = parse("G,X,A,B\r\n1:2:3,zz,\"a,\"\"b\"\"\",7\r\n\r\n,,,\n,,plain,\n");
        assertEquals(2, rows.size()); // blank and all-empty lines are skipped
        Row r = rows.get(0);
        assertEquals("a,\"b\"", r.name);
        assertEquals(7, r.count);
        assertArrayEquals(new int[] {1, 2, 3}, r.stars);
        assertEquals("kept", r.notInFile);
        assertNull(r.noColumn);
        assertEquals("plain", rows.get(1).name);
        assertEquals(-1, rows.get(1).count); // empty cell leaves the field as it is
        assertNull(rows.get(1).stars);
    }

    @Test
    public void cellsAreReadByFieldType() throws Exception {
        Row r = parse("A,B,F,G\n x ,-3,BOX,5\n").get(0);
        // Spaces around a cell are kept as part of a string value.
        assertEquals(" x ", r.name);
        assertEquals(-3, r.count);
        assertEquals(Kind.BOX, r.kind);
        assertArrayEquals(new int[] {5}, r.stars);
    }

    @Test
    public void badCellThrowsCSVFormatException() throws Exception {
        // The three bad cells are a non-number for an int, a lowercase enum name and a non-number
        // inside the ':'-separated int array; each message names row 1, the first data row.
        for (String csv : new String[] {"B\nx\n", "F\nbox\n", "G\n1:a\n"}) {
            try {
                parse(csv);
                fail(csv);
            } catch (CSVFormatException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("row 1"));
            }
        }
    }
}
