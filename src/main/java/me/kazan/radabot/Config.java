/*
 * Holds the bot's connection settings and two arrays of command buttons, with JSON keys set for
 * Gson by @SerializedName so the whole object can be stored as JSON. getDefaultConfig lazily
 * builds one shared instance with a default address, port and twelve home items, and setConfig can
 * replace that instance. Each ItemsConfig pairs a start command with a stop command and keeps
 * separate custom overrides, which its getters prefer whenever they are non-empty.
 */
package me.kazan.radabot;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Config {
    /**
     * Command sequences are strings of '#'-prefixed commands, each ending in ';'. WifiSocketTask
     * sends SETUP_CODE on every connection and YES_CODE only on a first connection.
     */
    public static final String NO_CODE = "#LOOP2;#DW21H;#DW19H;#DL30;#DW21L;#DW19L;#DL15;#DW22H;#DW20H;#DL30;#DW22L;#DW20L;#DL15;#POOL;";
    public static final String YES_CODE = "#LOOP2;#DW21H;#DW20H;#DL40;#DW21L;#DW20L;#DL20;#DW22H;#DW19H;#DL40;#DW22L;#DW19L;#DL20;#POOL;";
    public static final String SWING_CODE = "#LOOP4;#DW21H;#DW19H;#DW3L;#DL60;#DW21L;#DW19L;#DW3H;#DL30;#DW22H;#DW20H;#DW3L;#DL60;#DW22L;#DW20L;#DW3H;#DL30;#POOL;";
    public static final String JUMP_UP_DOWN_CODE = "#LOOP3;#DW3L;#DW21H;#DW20H;#DL30;#DW3H;#DW21L;#DW20L;#DL20;#DW3L;#DW22H;#DW19H;#DL80;#DW3H;#DW22L;#DW19L;#DL30;#POOL;";
    public static final String SHOOT_CODE = "#DW21H;#DW20H;#DL150;#DW21L;#DW20L;#DL80;#DW22H;#DW19H;#DL120;#DW22L;#DW19L;";
    public static final String SETUP_CODE = "#ECHO0;\r\n#PM21OUT;#DW21L;#PM22OUT;#DW22L;#PM19OUT;#DW19L;#PM20OUT;#DW20L;\r\n#ECHO1;\r\n#ECHO0;\r\n#FA1;";

    /**
     * The serialized names, not the Java field names, are the JSON keys, so renaming a field keeps
     * saved data readable but changing a name string does not.
     */
    @SerializedName("address")
    String address;
    @SerializedName("port")
    String port;
    @SerializedName("home_config")
    ItemsConfig[] homeConfigs;
    @SerializedName("ext_config")
    ItemsConfig[] extConfigs;
    @SerializedName("last_wifi")
    String lastWifi;

    /**
     * Shared instance returned by getDefaultConfig. It is built only while still null, so a Config
     * passed to setConfig beforehand is returned as it is.
     */
    static Config mConfig;

    public static void setConfig(Config config) {
        mConfig = config;
    }

    public static Config getDefaultConfig() {
        if (mConfig == null) {
            mConfig = new Config();
            mConfig.setPort("333");
            mConfig.setAddress("192.168.4.1");

            // Sequence items get an empty stop code, while each single-move item pairs its start
            // command with a matching stop command. extConfigs is left null in the default.
            ItemsConfig[] homeConfigs = new ItemsConfig[]{
                    new ItemsConfig("Nhảy TớiLui", JUMP_UP_DOWN_CODE, ""),
                    new ItemsConfig("Tiến", "#DW20H;#DW21H;", "#DW20L;#DW21L;"),
                    new ItemsConfig("Lắc Hông", SWING_CODE, ""),
                    new ItemsConfig("Vòng Trái", "#DW20H;#DW22H;", "#DW20L;#DW22L;"),
                    new ItemsConfig("Sút", SHOOT_CODE, ""),
                    new ItemsConfig("Vòng Phải", "#DW21H;#DW19H;", "#DW21L;#DW19L;"),
                    new ItemsConfig("Xoay Trái", "#DW20H;", "#DW20L;"),
                    new ItemsConfig("Lùi", "#DW22H;#DW19H;", "#DW22L;#DW19L;"),
                    new ItemsConfig("Xoay Phải", "#DW21H;", "#DW21L;"),
                    new ItemsConfig("Show YES", YES_CODE, ""),
                    new ItemsConfig("Setup", SETUP_CODE, ""),
                    new ItemsConfig("Show NO", NO_CODE, ""),
            };
            mConfig.setHomeConfigs(homeConfigs);
        }
        return mConfig;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public ItemsConfig[] getHomeConfigs() {
        return homeConfigs;
    }

    public void setHomeConfigs(ItemsConfig[] homeConfigs) {
        this.homeConfigs = homeConfigs;
    }

    public ItemsConfig[] getExtConfigs() {
        return extConfigs;
    }

    public void setExtConfigs(ItemsConfig[] extConfigs) {
        this.extConfigs = extConfigs;
    }

    public String getLastWifi() {
        return lastWifi;
    }

    public void setLastWifi(String lastWifi) {
        this.lastWifi = lastWifi;
    }

    public static class ItemsConfig {

        @SerializedName("item_name")
        String itemName;
        @SerializedName("item_start_code")
        String itemStartCode;
        @SerializedName("item_stop_code")
        String itemStopCode;

        @SerializedName("custom_start")
        String customStartCode;
        @SerializedName("custom_stop")
        String customStopCode;

        /**
         * The constructor fills only the default codes and leaves both custom fields null.
         */
        public ItemsConfig(String name, String start, String stop) {
            itemName = name;
            itemStartCode = start;
            itemStopCode = stop;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        /**
         * A custom code wins only when it is non-empty. For example, a customStartCode of "" or
         * null falls back to itemStartCode.
         */
        public String getItemStartCode() {
            return TextUtils.isEmpty(customStartCode) ? itemStartCode : customStartCode;
        }

        /**
         * The setters write the custom override and never the default, so setting "" restores the
         * default code on the next get.
         */
        public void setItemStartCode(String itemStartCode) {
            this.customStartCode = itemStartCode;
        }

        public String getItemStopCode() {
            return TextUtils.isEmpty(customStopCode) ? itemStopCode : customStopCode;
        }

        public void setItemStopCode(String itemStopCode) {
            this.customStopCode = itemStopCode;
        }
    }
}
