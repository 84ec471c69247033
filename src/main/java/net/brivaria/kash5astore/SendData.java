/*
 * Declares one callback that hands a Bundle of data to its implementer.
 */
package net.brivaria.kash5astore;

import android.os.Bundle;

public interface SendData {
    public void shareInput(Bundle data);
}
