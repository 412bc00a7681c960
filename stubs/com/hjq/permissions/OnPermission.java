// Replacement for XXPermissions' callback: hears which of the asked permissions were granted and which denied.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean quick);
}
