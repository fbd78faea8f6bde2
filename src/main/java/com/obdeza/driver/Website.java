package com.obdeza.driver;

/**
 * Alamat server yang dipakai oleh semua request.
 * Semua alamat diambil dari satu setting, R.string.server_url, di res/values/config.xml.
 */
public class Website {
    private final String server;
    private final String hash;

    public Website() {
        server = MyApplication.getInstance().getString(R.string.server_url);
        hash = MyApplication.getInstance().getString(R.string.server_hash);
    }

    // Skrip PHP lama (/klik_*.php) dan gambar (/img/...)
    public String getDomain() {
        return server;
    }

    // REST API (/controller/method/...)
    public String getNewDomain() {
        return server + "/api";
    }

    // REST API yang sama lewat http biasa
    public String getCiNonHTTPS() {
        return server.replaceFirst("^https:", "http:") + "/api";
    }

    // API key yang dikirim sebagai ?hash=
    public String getHash() {
        return hash;
    }
}
