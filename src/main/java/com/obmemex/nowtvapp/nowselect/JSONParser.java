/*
 * Turns a JSON listing response into model objects: the "items" array under "data" is read entry
 * by entry, and each entry becomes either a Product built from its "programs" object or a Series
 * built from its "series" object with one Product per episode. isSeriesItem picks the branch for
 * parseJSON, which returns both kinds in one list. parseSeriesJSON and paseProductJSON skip that
 * check and treat every item as one kind. Values are read through JsonUtils.getString, while
 * missing objects or arrays are read with org.json getters that throw JSONException, so one
 * malformed item aborts the whole parse.
 */
package com.obmemex.nowtvapp.nowselect;

import com.obmemex.gz.model.Product;
import com.obmemex.gz.model.Series;
import com.obmemex.gz.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser
{
    private JSONParser()
    {

    }

    /**
     * An item is a single product only when its "type" is exactly "P"; any other value, including
     * an unexpected one, is taken as a series.
     */
    public static boolean isSeriesItem(JSONObject item) throws Exception
    {
        String type = JsonUtils.getString(item, "type");

        if (type.equals("P"))
            return false;

        return true;
    }

    /**
     * Returns Product and Series objects mixed in the order of the input items, so callers must
     * check each element's runtime type. For example, items typed "P", "S", "P" give Product,
     * Series, Product.
     */
    public static ArrayList<Object> parseJSON(JSONObject json) throws Exception
    {
        ArrayList<Object> productList = new ArrayList<Object>();

        JSONObject data = json.getJSONObject("data");
        JSONArray items = data.getJSONArray("items");
        int itemNum = items.length();

        for (int i=0; i<itemNum; i++)
        {
            JSONObject product = null;
            JSONObject item = items.getJSONObject(i);

            if (!isSeriesItem(item))
            {
                // Product fields come from the nested "programs" object, not from the item itself.
                product = item.getJSONObject("programs");

                Product p = new Product();
                p.setEpisodeTitle(JsonUtils.getString(product, "episodeTitle"));
                p.setDuration(JsonUtils.getString(product, "duration"));
                p.setImgPath(JsonUtils.getString(product, "hdImg1Path"));
                p.setImgPath2(JsonUtils.getString(product, "logoImg2Path"));
                p.setLanguage(JsonUtils.getString(product, "languages"));
                p.setSynopsis(JsonUtils.getString(product, "synopsis"));
                p.setActor(JsonUtils.getString(product, "actors"));
                p.setEpisodeId(JsonUtils.getString(product, "episodeId"));

                // The category title is shared by the whole response and copied onto every
                // product. Only product items get it; series episodes never do.
                JSONObject parentCategory = data.getJSONObject("parentCategory");
                String cattitle = JsonUtils.getString(parentCategory, "catTitle");
                p.setCatTitle(cattitle);

                p.setClassification(JsonUtils.getString(product, "classification"));
                productList.add(p);
            }
            else
            {
                Series s = new Series();
                // Every series field is read from the same nested "series" object, which is
                // fetched again for each field.
                s.setSeriesTitle(JsonUtils.getString(item.getJSONObject("series"), "seriesTitle"));
                s.setImgPath(JsonUtils.getString(item.getJSONObject("series"), "hdImg1Path"));
                s.setImg2Path(JsonUtils.getString(item.getJSONObject("series"), "logoImg2Path"));
                s.setLanguage(JsonUtils.getString(item.getJSONObject("series"), "languages"));
                s.setSynopsis(JsonUtils.getString(item.getJSONObject("series"), "synopsis"));
                s.setSeriesId(JsonUtils.getString(item.getJSONObject("series"), "seriesId"));
                s.setActor(JsonUtils.getString(item.getJSONObject("series"), "actors"));

                // A series with no "episode" array throws; an empty array gives an empty episode
                // list and leaves the series duration unset.
                JSONArray episodes = item.getJSONObject("series").getJSONArray("episode");
                int episodesNum = episodes.length();
                ArrayList<Product> episodeList = new ArrayList<Product>();

                for (int j=0; j<episodesNum; j++)
                {
                    JSONObject episode = episodes.getJSONObject(j);
                    Product p = new Product();
                    // Episodes store their title under "episodeName", whereas standalone programs
                    // use "episodeTitle".
                    p.setEpisodeTitle(JsonUtils.getString(episode, "episodeName"));
                    p.setImgPath(JsonUtils.getString(episode, "hdImg1Path"));
                    p.setImgPath2(JsonUtils.getString(episode, "logoImg2Path"));
                    p.setDuration(JsonUtils.getString(episode, "duration"));
                    p.setClassification(JsonUtils.getString(episode, "classification"));
                    p.setEpisodeId(JsonUtils.getString(episode, "episodeId"));
                    p.setActor(JsonUtils.getString(episode, "actors"));
                    p.setLanguage(JsonUtils.getString(episode, "languages"));
                    p.setSynopsis(JsonUtils.getString(episode, "synopsis"));
                    episodeList.add(p);
                }

                s.setEpisodeList(episodeList);

                if (episodeList!=null) {
                    if (episodeList.size()>0) {
                        // The series shows the first episode's duration, e.g. episodes of "45" and
                        // "50" give "45".
                        s.setDutation(episodeList.get(0).getDuration());
                    }
                }

                productList.add(s);
            }
        }

        return productList;
    }
    
    /**
     * Assumes every item holds a "series" object and never checks "type", so a product item here
     * throws JSONException.
     */
    public static ArrayList<Series> parseSeriesJSON(JSONObject json) throws Exception
    {
        ArrayList<Series> seriesList = new ArrayList<Series>();

        JSONObject data = json.getJSONObject("data");
        JSONArray items = data.getJSONArray("items");
        int itemNum = items.length();

        for (int i=0; i<itemNum; i++)
        {
            JSONObject item = items.getJSONObject(i);

            Series s = new Series();
            s.setSeriesTitle(JsonUtils.getString(item.getJSONObject("series"), "seriesTitle"));
            s.setImgPath(JsonUtils.getString(item.getJSONObject("series"), "hdImg1Path"));
            s.setImg2Path(JsonUtils.getString(item.getJSONObject("series"), "logoImg2Path"));
            s.setLanguage(JsonUtils.getString(item.getJSONObject("series"), "languages"));
            s.setSynopsis(JsonUtils.getString(item.getJSONObject("series"), "synopsis"));
            s.setSeriesId(JsonUtils.getString(item.getJSONObject("series"), "seriesId"));
            s.setActor(JsonUtils.getString(item.getJSONObject("series"), "actors"));

            JSONArray episodes = item.getJSONObject("series").getJSONArray("episode");
            int episodesNum = episodes.length();
            ArrayList<Product> episodeList = new ArrayList<Product>();

            for (int j=0; j<episodesNum; j++)
            {
                JSONObject episode = episodes.getJSONObject(j);
                Product p = new Product();
                p.setEpisodeTitle(JsonUtils.getString(episode, "episodeName"));
                p.setImgPath(JsonUtils.getString(episode, "hdImg1Path"));
                p.setImgPath2(JsonUtils.getString(episode, "logoImg2Path"));
                p.setDuration(JsonUtils.getString(episode, "duration"));
                p.setClassification(JsonUtils.getString(episode, "classification"));
                p.setEpisodeId(JsonUtils.getString(episode, "episodeId"));
                p.setActor(JsonUtils.getString(episode, "actors"));
                p.setLanguage(JsonUtils.getString(episode, "languages"));
                p.setSynopsis(JsonUtils.getString(episode, "synopsis"));
                episodeList.add(p);
            }

            s.setEpisodeList(episodeList);

            if (episodeList!=null) {
                if (episodeList.size()>0) {
                    // As in parseJSON, the series duration is copied from the first episode only.
                    s.setDutation(episodeList.get(0).getDuration());
                }
            }

            seriesList.add(s);
        }

        return seriesList;
    }


    /**
     * Assumes every item holds a "programs" object and never checks "type"; the response must also
     * contain "parentCategory", which is read again for each item.
     */
    public static ArrayList<Product> paseProductJSON(JSONObject json) throws Exception
    {
        JSONObject data = json.getJSONObject("data");
        JSONArray items = data.getJSONArray("items");
        int itemNum = items.length();
        ArrayList<Product> productList = new ArrayList<Product>();

        for (int i=0; i<itemNum; i++)
        {
            JSONObject item = items.getJSONObject(i);
            JSONObject product = item.getJSONObject("programs");

            Product p = new Product();
            p.setEpisodeTitle(JsonUtils.getString(product, "episodeTitle"));
            p.setDuration(JsonUtils.getString(product, "duration"));
            p.setImgPath(JsonUtils.getString(product, "hdImg1Path"));
            p.setImgPath2(JsonUtils.getString(product, "logoImg2Path"));
            p.setLanguage(JsonUtils.getString(product, "languages"));
            p.setSynopsis(JsonUtils.getString(product, "synopsis"));
            p.setActor(JsonUtils.getString(product, "actors"));
            p.setEpisodeId(JsonUtils.getString(product, "episodeId"));
            
            JSONObject parentCategory = data.getJSONObject("parentCategory");
            String cattitle = JsonUtils.getString(parentCategory, "catTitle");
            p.setCatTitle(cattitle);
            
            p.setClassification(JsonUtils.getString(product, "classification"));
            productList.add(p);
        }

        return productList;
    }
}
