package com.obmemex.gz.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obmemex.gzmobile.app.JSONItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The docs of a VOD search reply group, turned into items by JSONItem.parseJSONArray(docs,
 * VOD.class) as SearchActivity does: the items hold only the keys VOD declares, so each key the
 * result list (SearchVodGroupListAdapter) reads must be one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class VodSearchReplyTest {

    /** The keys SearchVodGroupListAdapter reads from the items. */
    private static final String[] READ = { "product_id_t", "product_duration_td", "meta_CLASS_type_id_t",
            "category_id_path_t", "category_en_us_hd_image_1_t", "category_zh_tw_hd_image_1_t",
            "product_en_us_name_t", "product_zh_tw_name_t", "product_en_us_episode_name_t",
            "product_zh_tw_episode_name_t", "product_en_us_image_file1_t", "product_zh_tw_image_file1_t",
            "product_en_us_language_t", "product_zh_tw_language_t", "product_en_us_actor_t", "product_zh_tw_actor_t",
            "product_en_us_synopsis_t", "product_zh_tw_synopsis_t", "library_en_us_library_display_name_t",
            "library_zh_tw_library_display_name_t", "series_series_id_t", "series_en_us_name_t",
            "series_zh_tw_name_t", "series_en_us_image_1_t", "series_zh_tw_image_1_t", "series_en_us_actor_t",
            "series_zh_tw_actor_t", "series_en_us_synopsis_t", "series_zh_tw_synopsis_t" };

    @Test
    public void searchDocsBecomeItemsHoldingEveryKeyTheResultListReads() throws Exception {
        JSONObject episode = new JSONObject();
        for (String key : READ)
            episode.put(key, "v:" + key);
        episode.put("product_duration_td", 45.0);
        episode.put("product_cp_type_t", "SVOD"); // sent, but not a VOD key
        JSONObject film = new JSONObject(episode.toString()).put("product_id_t", "P1001");
        film.remove("series_series_id_t"); // a title outside any series

        List<JSONItem> items = JSONItem.parseJSONArray(new JSONArray().put(episode).put(film), VOD.class);

        assertEquals(2, items.size());
        JSONItem first = items.get(0);
        for (String key : READ)
            if (!key.equals("product_duration_td"))
                assertEquals(key, "v:" + key, first.getString(key));
        assertEquals(45.0, first.getDouble("product_duration_td"), 0);
        assertNull(first.getString("product_cp_type_t"));
        assertEquals("P1001", items.get(1).getString("product_id_t"));
        assertNull(items.get(1).getString("series_series_id_t"));
    }
}
