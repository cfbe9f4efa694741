package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Part of the backend stand-in (see BackendServer): the catalogue read from its data file
 * (catalogue.json). The file holds the crop tree (categories > groups > crops > stages > parts >
 * options, options with their children), the districts, the market rates by date and the about
 * text. The tree is flattened here into one list per level; ids are unique within a level.
 */
final class Catalogue {

    static final int CATEGORY = 0, GROUP = 1, CROP = 2, STAGE = 3, PART = 4, OPTION = 5;
    private static final String[] KEYS = {"categories", "groups", "crops", "stages", "parts", "options"};
    private static final String[] KINDS = {"category", "group", "crop", "stage", "part", "option"};

    /** One node of the crop tree. */
    static final class Item {
        final String id;
        final String kind;
        final Item parent;
        /** For an option: the id of the option it belongs under, "0" for a top-level one. */
        final String optionParent;
        final JSONObject data;
        final String created;

        Item(String kind, JSONObject data, Item parent, String optionParent, String created) {
            this.id = data.optString("id");
            this.kind = kind;
            this.data = data;
            this.parent = parent;
            this.optionParent = optionParent;
            this.created = data.optString("created", created);
        }

        /** The Nepali title for language type "2" when the file has one, else the English one. */
        String title(String langType) {
            String nepali = data.optString("title_np");
            return "2".equals(langType) && !nepali.isEmpty() ? nepali : data.optString("title");
        }

        String picture() {
            return kind + "-" + id;
        }
    }

    final JSONObject file;
    private final List<List<Item>> levels = new ArrayList<>();

    Catalogue(String path) throws IOException, JSONException {
        file = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        for (int i = 0; i < KEYS.length; i++) {
            levels.add(new ArrayList<Item>());
        }
        read(file.optJSONArray(KEYS[0]), CATEGORY, null, "0");
    }

    private void read(JSONArray array, int level, Item parent, String optionParent) throws JSONException {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            Item item = new Item(KINDS[level], array.getJSONObject(i), parent, optionParent,
                    file.optString("created", ""));
            levels.get(level).add(item);
            if (level < OPTION) {
                read(item.data.optJSONArray(KEYS[level + 1]), level + 1, item, "0");
            } else {
                read(item.data.optJSONArray("children"), OPTION, parent, item.id);
            }
        }
    }

    List<Item> all(int level) {
        return levels.get(level);
    }

    Item find(int level, String id) {
        for (Item item : levels.get(level)) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** The items of a level whose ancestors have these ids, nearest first. */
    List<Item> under(int level, String... ancestorIds) {
        List<Item> found = new ArrayList<>();
        for (Item item : levels.get(level)) {
            Item up = item.parent;
            boolean match = true;
            for (String id : ancestorIds) {
                match &= up != null && up.id.equals(id);
                up = up == null ? null : up.parent;
            }
            if (match) {
                found.add(item);
            }
        }
        return found;
    }

    /** A district's name in the user's language, "" for an unknown id. */
    String districtName(String id, String langType) {
        JSONArray districts = file.optJSONArray("districts");
        for (int i = 0; districts != null && i < districts.length(); i++) {
            JSONObject d = districts.optJSONObject(i);
            if (d.optString("id").equals(id)) {
                return d.optString("2".equals(langType) ? "title_np" : "title_en");
            }
        }
        return "";
    }

    /** A PNG of one solid colour, picked from the name, so each picture looks the same each time. */
    static byte[] png(String name, int width, int height) {
        int[] palette = {0x4CAF50, 0x8BC34A, 0x795548, 0xFFC107, 0x009688, 0xCDDC39, 0xFF7043, 0x607D8B};
        int rgb = palette[(name.hashCode() & 0x7fffffff) % palette.length];
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, p = 0; y < height; y++) {
            raw[p++] = 0;
            for (int x = 0; x < width; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        ByteBuffer chunk = ByteBuffer.allocate(12 + data.length);
        chunk.putInt(data.length).put(typeBytes).put(data).putInt((int) crc.getValue());
        out.write(chunk.array(), 0, chunk.capacity());
    }
}
