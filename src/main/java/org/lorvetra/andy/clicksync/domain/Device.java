/*
 * Plain holder of a device's id, model and vendor; installs target the id.
 */
package org.lorvetra.andy.clicksync.domain;

public class Device {
    public String id;
    public String model;
    public String vendor;

    public Device(String id, String model, String vendor) {
        this.id = id;
        this.model = model;
        this.vendor = vendor;
    }
}
