package com.ralnodex.railapps.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): reads whole tables of a SQLite 3 database file
 * (read-only, file format as documented by SQLite), so the stand-in runs on a plain JVM without a
 * database driver.
 */
final class SqliteFile {
    private final byte[] data;
    private final int pageSize, usable;
    private final Map<String, Object[]> tables = new HashMap<>(); // name -> {root page, column names, rowid alias}

    SqliteFile(File file) throws IOException {
        data = Files.readAllBytes(file.toPath());
        int size = u16(16);
        pageSize = size == 1 ? 65536 : size;
        usable = pageSize - (data[20] & 0xFF);
        List<Object[]> master = new ArrayList<>();
        collect(1, master);
        for (Object[] row : master) {
            if ("table".equals(row[1]) && row[5] != null)
                tables.put((String) row[2], columns(((Long) row[4]).intValue(), (String) row[5]));
        }
    }

    /** The rows of a table in rowid order, each a column name to value map (Long, Double, String, byte[] or null). */
    List<Map<String, Object>> table(String name) {
        Object[] table = tables.get(name);
        if (table == null) throw new IllegalArgumentException("no table " + name);
        String[] names = (String[]) table[1];
        List<Object[]> rows = new ArrayList<>();
        collect((Integer) table[0], rows);
        List<Map<String, Object>> result = new ArrayList<>();
        for (Object[] row : rows) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (int i = 0; i < names.length; i++)
                map.put(names[i], names[i].equals(table[2]) ? row[0] : i + 1 < row.length ? row[i + 1] : null);
            result.add(map);
        }
        return result;
    }

    private static Object[] columns(int root, String sql) {
        List<String> names = new ArrayList<>();
        String alias = null;
        int depth = 0, start = sql.indexOf('(') + 1;
        String body = sql.substring(start, sql.lastIndexOf(')')) + ",";
        start = 0;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ',' && depth == 0) {
                String def = body.substring(start, i).trim();
                start = i + 1;
                String name = def.split("\\s+")[0].replaceAll("[`\"\\[\\]]", "");
                if (name.matches("(?i)PRIMARY|FOREIGN|UNIQUE|CONSTRAINT|CHECK")) continue;
                names.add(name);
                if (def.toUpperCase().matches(".*\\sINTEGER\\s+PRIMARY\\s+KEY.*")) alias = name;
            }
        }
        return new Object[]{root, names.toArray(new String[0]), alias};
    }

    /** Walks a table b-tree; each row is {rowid, column values...}. */
    private void collect(int page, List<Object[]> out) {
        int base = (page - 1) * pageSize, header = base + (page == 1 ? 100 : 0);
        int type = data[header] & 0xFF, cells = u16(header + 3);
        for (int i = 0; i < cells; i++) {
            int cell = base + u16(header + (type == 13 ? 8 : 12) + 2 * i);
            if (type == 5) {
                collect(s32(cell), out);
            } else if (type == 13) {
                long[] size = varint(data, cell), rowid = varint(data, cell + (int) size[1]);
                out.add(record(payload(cell + (int) (size[1] + rowid[1]), (int) size[0]), rowid[0]));
            }
        }
        if (type == 5) collect(s32(header + 8), out);
    }

    private byte[] payload(int at, int size) {
        byte[] result = new byte[size];
        int max = usable - 35, min = (usable - 12) * 32 / 255 - 23, rest = min + (size - min) % (usable - 4);
        int local = size <= max ? size : rest <= max ? rest : min;
        System.arraycopy(data, at, result, 0, local);
        for (int done = local, next = local < size ? s32(at + local) : 0; done < size; ) {
            int base = (next - 1) * pageSize, n = Math.min(size - done, usable - 4);
            System.arraycopy(data, base + 4, result, done, n);
            done += n;
            next = s32(base);
        }
        return result;
    }

    private static Object[] record(byte[] p, long rowid) {
        long[] head = varint(p, 0);
        List<Object> values = new ArrayList<>();
        values.add(rowid);
        int at = (int) head[1], body = (int) head[0];
        while (at < head[0]) {
            long[] t = varint(p, at);
            at += (int) t[1];
            int type = (int) t[0], len = type >= 12 ? (type - 12) / 2 : new int[]{0, 1, 2, 3, 4, 6, 8, 8, 0, 0}[type];
            if (type == 0) values.add(null);
            else if (type == 8 || type == 9) values.add((long) (type - 8));
            else if (type == 7) values.add(Double.longBitsToDouble(bigEndian(p, body, 8)));
            else if (type < 7) values.add(bigEndian(p, body, len) << (64 - 8 * len) >> (64 - 8 * len));
            else if (type % 2 == 1) values.add(new String(p, body, len, StandardCharsets.UTF_8));
            else values.add(java.util.Arrays.copyOfRange(p, body, body + len));
            body += len;
        }
        return values.toArray();
    }

    private static long bigEndian(byte[] p, int at, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) v = (v << 8) | (p[at + i] & 0xFF);
        return v;
    }

    /** {value, length in bytes} */
    private static long[] varint(byte[] p, int at) {
        long v = 0;
        for (int i = 0; i < 9; i++) {
            int b = p[at + i] & 0xFF;
            if (i == 8) return new long[]{(v << 8) | b, 9};
            v = (v << 7) | (b & 0x7F);
            if (b < 0x80) return new long[]{v, i + 1};
        }
        throw new IllegalStateException();
    }

    private int u16(int at) {
        return ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF);
    }

    private int s32(int at) {
        return (int) bigEndian(data, at, 4);
    }
}
