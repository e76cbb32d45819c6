// Stand-in for the host SDK's BaseModel: the id and external id that every venue model carries.
package com.zentario.jmapandroidsdk.components;

public class BaseModel {
    public int id;
    private String externalId;

    public int getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }
}
