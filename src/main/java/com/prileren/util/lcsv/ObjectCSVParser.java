package com.prileren.util.lcsv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads UTF-8 CSV into objects of T. The first row names the columns; every later non-blank row
 * becomes one T whose {@link Column} fields are set from the cells of the same name. Cells are
 * split on ',', a cell in double quotes may hold ',', line breaks and "" for a quote. Columns
 * without a field are ignored; an empty or missing cell leaves the field as it is. Field types:
 * String, int, enums by constant name and arrays of these, whose elements are separated by ':'
 * within the cell (e.g. 1:2:3).
 */
public class ObjectCSVParser<T> {
    final Class<T> clazz;

    public ObjectCSVParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    public List<T> parse(InputStream in) throws IOException {
        // UTF-8 is fixed, so the platform's default charset plays no part.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        List<List<String>> rows = readRows(reader);
        List<T> result = new ArrayList<T>();
        // Input with no rows, or only blank ones, gives an empty list with no header check.
        if (rows.isEmpty()) {
            return result;
        }
        List<String> header = new ArrayList<String>();
        // Header cells are trimmed, so " A " matches a column named "A".
        for (String name : rows.get(0)) {
            header.add(name.trim());
        }
        Field[] fields = new Field[header.size()];
        // Only fields declared in clazz itself are looked at; inherited @Column fields are never
        // set. A header name that appears twice maps to its first column only.
        for (Field f : clazz.getDeclaredFields()) {
            Column c = f.getAnnotation(Column.class);
            int i = c == null ? -1 : header.indexOf(c.name());
            if (i >= 0) {
                // Lets fields that are not public be set.
                f.setAccessible(true);
                fields[i] = f;
            }
        }
        try {
            // T needs a no-argument constructor of any visibility. Without one the
            // ReflectiveOperationException becomes a CSVFormatException.
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            for (int r = 1; r < rows.size(); r++) {
                List<String> row = rows.get(r);
                T obj = ctor.newInstance();
                // Fields past the end of a short row keep their values; cells beyond the header
                // are ignored.
                for (int i = 0; i < fields.length && i < row.size(); i++) {
                    String cell = row.get(i);
                    // A blank cell keeps what the constructor or field initializer left.
                    if (fields[i] == null || cell.trim().isEmpty()) {
                        continue;
                    }
                    try {
                        fields[i].set(obj, value(fields[i].getType(), cell));
                    } catch (IllegalArgumentException e) {
                        // r counts the header as row 0 and blank lines are not counted, so r need
                        // not match the file's line number.
                        throw new CSVFormatException("row " + r + ", column " + header.get(i) + ": bad cell \"" + cell + "\"", e);
                    }
                }
                result.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new CSVFormatException(e);
        }
        return result;
    }

    /** Throws IllegalArgumentException (NumberFormatException too) for a cell that is not of type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object value(Class<?> type, String cell) {
        if (type.isArray()) {
            // String.split drops trailing empty parts, so "1:2:" gives two elements. An empty
            // middle part, as in "1::2", is an empty string, and for an int array it fails.
            String[] parts = cell.split(":");
            Object array = Array.newInstance(type.getComponentType(), parts.length);
            for (int i = 0; i < parts.length; i++) {
                Array.set(array, i, value(type.getComponentType(), parts[i]));
            }
            return array;
        }
        // Strings keep their spaces; ints and enum names are trimmed first.
        if (type == String.class) return cell;
        String s = cell.trim();
        if (type == int.class) return Integer.parseInt(s);
        // Names are case-sensitive; an unknown name throws IllegalArgumentException, which parse
        // reports with its row and column.
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, s);
        // Any other type, Integer included, fails only when a non-blank cell reaches it.
        throw new IllegalArgumentException("unsupported field type " + type.getName());
    }

    /** Rows of cells; lines whose cells are all blank are skipped. */
    static List<List<String>> readRows(BufferedReader reader) throws IOException {
        List<List<String>> rows = new ArrayList<List<String>>();
        List<String> row = new ArrayList<String>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        while (true) {
            int c = reader.read();
            // Inside quotes, commas and line breaks belong to the cell.
            if (quoted) {
                if (c == -1) {
                    // End of input inside quotes is an error, not a silently closed cell.
                    throw new CSVFormatException("unclosed quote");
                }
                if (c == '"') {
                    // mark(1) allows one character of lookahead: a second quote is a literal
                    // quote; anything else is pushed back and closes the quote.
                    reader.mark(1);
                    if (reader.read() != '"') {
                        reader.reset();
                        quoted = false;
                        continue;
                    }
                }
                // The cast is sound because -1 was handled above.
                cell.append((char) c);
            } else if (c == '"') {
                // A quote also opens quoting in the middle of a cell: a"b,c" reads as one cell
                // "ab,c".
                quoted = true;
            } else if (c == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n' || c == -1) {
                row.add(cell.toString());
                cell.setLength(0);
                // Rows whose cells are all blank, such as ",,", are dropped; so is the empty row
                // after a trailing newline.
                if (!String.join("", row).trim().isEmpty()) {
                    rows.add(row);
                }
                if (c == -1) {
                    return rows;
                }
                row = new ArrayList<String>();
            } else if (c != '\r') {
                cell.append((char) c);
            }
        }
    }
}
