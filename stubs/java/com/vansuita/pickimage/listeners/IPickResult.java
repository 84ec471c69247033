/* Stand-in for the PickImage library (vansuita), which no registry serves: told of the
 * picture the user picked. */
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {
    void onPickResult(PickResult r);
}
