// Stand-in for the dialog behind Leanplum's in-app message templates (Leanplum's SDK is not served
// in a version with this API): a plain Dialog.
package com.leanplum.messagetemplates.controllers;

import android.app.Dialog;
import android.content.Context;

public class BaseController extends Dialog {
    public BaseController(Context context) {
        super(context);
    }
}
