package com.qiyukf.unicorn.api;

/**
 * Stand-in (stubs/) for the Qiyu customer-service SDK's consult screen settings (the SDK is not a
 * served package; see {@link Unicorn}), with the fields the code sets.
 */
public class UICustomization {
    public boolean hideKeyboardOnEnterConsult;
    public boolean titleCenter;
}
