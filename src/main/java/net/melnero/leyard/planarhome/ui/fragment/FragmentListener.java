/*
 * Receives the result Bundle that a closing fragment hands back to its opener.
 */
package net.melnero.leyard.planarhome.ui.fragment;

import android.os.Bundle;

public interface FragmentListener {
    public void onFragmentReturn(Bundle data);
}
