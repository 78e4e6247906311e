/*
 * Holds one contact channel: a service name and its contact value, with optional launch and
 * fallback URLs.
 */
package com.welsavo.dimension.models;

public class Contact {
    int id;
    String service;
    String contact;
    String launchUrl;
    String fallbackUrl;

    /**
     * The three-argument form leaves launchUrl and fallbackUrl null. The longer constructor reuses
     * it and then sets both.
     */
    public Contact(int id, String service, String contact) {
        this.id = id;
        this.service = service;
        this.contact = contact;
    }

    public Contact(int id, String service, String contact, String launchUrl, String fallbackUrl) {
        this(id, service, contact);
        this.launchUrl = launchUrl;
        this.fallbackUrl = fallbackUrl;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public int getId() {
        return id;
    }

    public String getService() {
        return service;
    }

    public String getContact() {
        return contact;
    }
}
