package com.qiyukf.unicorn.api;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's consult source (the SDK is not a served
 * package; see {@link Unicorn}): the page the consult comes from and its routing fields.
 */
public class ConsultSource {
    public final String uri;
    public final String title;
    public final String custom;
    public boolean robotFirst;
    public long robotId;
    public int vipLevel;
    public long groupId;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
