// Part of the stand-ins for the AMap search and location SDKs (they ask AMap's servers, which cannot be
// reached here): the places they search, read once from the data file shipped beside this class,
// com/amap/api/services/core/poi_data.json (a few dozen fuel stations, charging stations, car parks and
// dealers in Chongqing and Beijing). Its "types" name the words that stand for each type in a search (e.g.
// "加油站" for fuel). A point farther than COVERAGE_METERS from every place lies outside the data: reverse
// geocoding and locating give no address or city there.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubPoiData {
    public static final String RESOURCE = "com/amap/api/services/core/poi_data.json";
    public static final double COVERAGE_METERS = 50_000;

    private static List<Place> places;

    private StubPoiData() {
    }

    public static final class Place {
        public final String id;
        public final String name;
        public final String type;
        public final String province;
        public final String city;
        public final String district;
        public final String address;
        public final double latitude;
        public final double longitude;
        private final List<String> typeWords;

        Place(JSONObject json, List<String> typeWords) throws JSONException {
            id = json.getString("id");
            name = json.getString("name");
            type = json.getString("type");
            province = json.getString("province");
            city = json.getString("city");
            district = json.getString("district");
            address = json.getString("address");
            latitude = json.getDouble("lat");
            longitude = json.getDouble("lon");
            this.typeWords = typeWords;
        }

        public PoiItem toPoiItem() {
            return new PoiItem(id, new LatLonPoint(latitude, longitude), name, address, province, city, district);
        }

        public float distanceTo(double lat, double lon) {
            return AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(lat, lon));
        }

        /** Province, city (left out when it repeats the province, as in Chongqing), district, street address. */
        public String formatAddress() {
            return province + (city.equals(province) ? "" : city) + district + address;
        }

        /**
         * The keyword is in the name or the address, or it holds a word of this place's type and whatever is left
         * of it is in the name, address, district or city ("渝中区加油站" finds the fuel stations of 渝中区).
         */
        public boolean matchesKeyword(String keyword) {
            if (keyword == null || keyword.trim().isEmpty()) return true;
            String wanted = keyword.trim().toLowerCase();
            if (name.toLowerCase().contains(wanted) || address.contains(wanted)) return true;
            for (String word : typeWords) {
                if (!wanted.contains(word)) continue;
                String rest = wanted.replace(word, "").trim();
                if (rest.isEmpty() || name.toLowerCase().contains(rest) || address.contains(rest)
                        || district.contains(rest) || city.contains(rest)) return true;
            }
            return false;
        }

        /** An empty category takes every type; otherwise the category names the type or holds one of its words. */
        public boolean matchesCategory(String category) {
            if (category == null || category.trim().isEmpty() || category.trim().equals(type)) return true;
            for (String word : typeWords) {
                if (category.contains(word)) return true;
            }
            return false;
        }

        /** An empty city takes all; "重庆" and "重庆市" both name Chongqing. */
        public boolean inCity(String wanted) {
            if (wanted == null || wanted.trim().isEmpty()) return true;
            String normalized = stripCitySuffix(wanted.trim());
            return normalized.equals(stripCitySuffix(city)) || normalized.equals(stripCitySuffix(province));
        }
    }

    public static synchronized List<Place> all() {
        if (places == null) places = Collections.unmodifiableList(load());
        return places;
    }

    /** The nearest place within the data's coverage, or null. */
    public static Place nearest(double latitude, double longitude) {
        Place best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Place place : all()) {
            float distance = place.distanceTo(latitude, longitude);
            if (distance < bestDistance) {
                best = place;
                bestDistance = distance;
            }
        }
        return bestDistance <= COVERAGE_METERS ? best : null;
    }

    /** The places within radius metres of the point, nearest first. */
    public static List<Place> within(double latitude, double longitude, double radius) {
        List<Place> found = new ArrayList<>();
        for (Place place : all()) {
            if (place.distanceTo(latitude, longitude) <= radius) found.add(place);
        }
        sortByDistance(found, latitude, longitude);
        return found;
    }

    public static void sortByDistance(List<Place> list, double latitude, double longitude) {
        list.sort((a, b) -> Float.compare(a.distanceTo(latitude, longitude), b.distanceTo(latitude, longitude)));
    }

    private static String stripCitySuffix(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    private static List<Place> load() {
        try (InputStream in = StubPoiData.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (in == null) throw new IllegalStateException("missing " + RESOURCE);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            JSONObject types = json.getJSONObject("types");
            Map<String, List<String>> typeWords = new HashMap<>();
            for (java.util.Iterator<String> keys = types.keys(); keys.hasNext(); ) {
                String type = keys.next();
                JSONArray words = types.getJSONArray(type);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < words.length(); i++) list.add(words.getString(i).toLowerCase());
                typeWords.put(type, list);
            }
            JSONArray array = json.getJSONArray("places");
            List<Place> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                List<String> words = typeWords.get(item.getString("type"));
                list.add(new Place(item, words == null ? Collections.<String>emptyList() : words));
            }
            return list;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + RESOURCE, e);
        }
    }
}
