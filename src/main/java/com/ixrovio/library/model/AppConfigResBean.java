/*
 * The class holds the server's list of config entries, each only a text value; getData returns the
 * held list, which is null until filled.
 */
package com.ixrovio.library.model;

import java.util.List;

/**
 * The app's settings from the server; the first entry is the rate-us switch.
 */
public class AppConfigResBean extends BaseBean {

    private List<ConfigBean> data;

    public List<ConfigBean> getData() {
        return data;
    }

    public static class ConfigBean {
        private String configValue;

        public String getConfigValue() {
            return configValue;
        }
    }
}
