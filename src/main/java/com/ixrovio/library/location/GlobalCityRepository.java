/*
 * The region tables load once, on the first getInstance call, by reading every line of the asset
 * into lookup maps. Countries are stored by id and in file order, states by id and grouped under
 * their country id, and cities by id and grouped under their state id. Hot country ids are
 * gathered during the read and turned into countries only after the whole file is done, so [hot]
 * may come before [countries]. Every later call is a plain map read, and the lists handed out are
 * unmodifiable views of the held lists.
 */
package com.ixrovio.library.location;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.StateBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All countries, with states and main cities for some of them, read once from the asset
 * {@code regions.txt} (sections [hot], [countries], [states], [cities]; comma-separated lines).
 */
public class GlobalCityRepository {

    private static final String FILE = "regions.txt";

    /**
     * The instance is created on the first getInstance call and kept for the process, so the asset
     * is never read again.
     */
    private static GlobalCityRepository instance;

    /**
     * Countries keep the order of their [countries] lines; a repeated id stays twice in this list,
     * while countryById keeps only the last one.
     */
    private final List<CountryBean> countries = new ArrayList<>();
    private final List<CountryBean> hotCountries = new ArrayList<>();
    private final Map<Long, CountryBean> countryById = new HashMap<>();
    private final Map<Long, StateBean> stateById = new HashMap<>();
    private final Map<Long, CityBean> cityById = new HashMap<>();
    private final Map<Long, List<StateBean>> statesByCountry = new HashMap<>();
    private final Map<Long, List<CityBean>> citiesByState = new HashMap<>();

    /**
     * The method is synchronized so that two threads calling it first at the same moment cannot
     * both read the asset; LocationManager reaches it from its geocoder thread.
     */
    public static synchronized GlobalCityRepository getInstance() {
        if (instance == null) {
            instance = new GlobalCityRepository();
        }
        return instance;
    }

    private GlobalCityRepository() {
        List<Long> hotIds = new ArrayList<>();
        // An IOException from opening or reading the asset becomes an IllegalStateException, so
        // getInstance fails instead of returning empty tables. A malformed id also leaves the
        // constructor, as a NumberFormatException.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BaseApp.getInstance().getAssets().open(FILE), StandardCharsets.UTF_8))) {
            // The section stays empty until the first header; data lines before any header have
            // their id parsed but match no section and are dropped.
            String section = "";
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped.
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[")) {
                    // The whole trimmed header line becomes the section, so a header is matched
                    // only when it is written exactly, such as [cities].
                    section = line;
                    continue;
                }
                // Country lines split into at most 2 parts so a name may hold commas: "7,Alpha,
                // Beta" gives id 7 and name "Alpha, Beta". State and city lines split into 3:
                // "5,7,Gamma, Delta" gives id 5, parent 7 and name "Gamma, Delta". A [hot] line
                // needs only its id.
                String[] parts = line.split(",", "[countries]".equals(section) ? 2 : 3);
                long id = Long.parseLong(parts[0]);
                if ("[hot]".equals(section)) {
                    hotIds.add(id);
                } else if ("[countries]".equals(section)) {
                    CountryBean country = new CountryBean();
                    country.setId(id);
                    country.setName(parts[1]);
                    countries.add(country);
                    countryById.put(id, country);
                } else if ("[states]".equals(section)) {
                    long countryId = Long.parseLong(parts[1]);
                    StateBean state = new StateBean();
                    state.setId(id);
                    state.setCountry_id(countryId);
                    state.setName(parts[2]);
                    stateById.put(id, state);
                    listOf(statesByCountry, countryId).add(state);
                } else if ("[cities]".equals(section)) {
                    long stateId = Long.parseLong(parts[1]);
                    CityBean city = new CityBean();
                    city.setId(id);
                    city.setState_id(stateId);
                    city.setName(parts[2]);
                    cityById.put(id, city);
                    listOf(citiesByState, stateId).add(city);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read assets/" + FILE, e);
        }
        // Hot ids with no matching country are dropped, and the order of the [hot] lines is kept.
        for (Long id : hotIds) {
            CountryBean country = countryById.get(id);
            if (country != null) hotCountries.add(country);
        }
    }

    /**
     * listOf returns the key's list, creating and storing an empty one the first time so that the
     * caller's add lands in the map.
     */
    private static <T> List<T> listOf(Map<Long, List<T>> map, long key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    /** The country of that id, or null. */
    public CountryBean getCountryById(long id) {
        return countryById.get(id);
    }

    /** The state of that id, or null. */
    public StateBean getStatesById(long id) {
        return stateById.get(id);
    }

    /** The city of that id, or null. */
    public CityBean getCityById(long id) {
        return cityById.get(id);
    }

    /** The countries shown first in the picker. */
    public List<CountryBean> getHotCountry() {
        // This is a read-only view over the held list; an attempt to change it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(hotCountries);
    }

    /** Every country, by name. */
    public List<CountryBean> getAllCountry() {
        return Collections.unmodifiableList(countries);
    }

    /** The states of a country; empty when it has none in the data. */
    public List<StateBean> getStatesByCountry(long countryId) {
        List<StateBean> states = statesByCountry.get(countryId);
        return states == null ? Collections.<StateBean>emptyList() : Collections.unmodifiableList(states);
    }

    /** The main cities of a state; empty when it has none in the data. */
    public List<CityBean> getCitiesByState(long stateId) {
        List<CityBean> cities = citiesByState.get(stateId);
        return cities == null ? Collections.<CityBean>emptyList() : Collections.unmodifiableList(cities);
    }
}
