/*
 * Flattens a UTF-8 CSV stream into one list of cells, ignoring where lines end.
 */
package com.dravemex.exhibitor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CSVFileReader {

    private final InputStream mInputStream;

    public CSVFileReader(InputStream inputStream) {
        mInputStream = inputStream;
    }

    /**
     * Every non-blank cell of every line, trimmed, in file order. Closes the stream.
     */
    public ArrayList<String> read() {
        ArrayList<String> cells = new ArrayList<>();
        // Try-with-resources closes the reader, and with it the wrapped stream, even when a read
        // fails. An IOException is rethrown as an unchecked RuntimeException.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Splits on every comma with no quote handling. For the line " a ,, b" the middle
                // cell is blank and is dropped, giving [a, b].
                for (String cell : line.split(",")) {
                    if (!cell.trim().isEmpty()) {
                        cells.add(cell.trim());
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Error reading CSV file", e);
        }
        return cells;
    }
}
