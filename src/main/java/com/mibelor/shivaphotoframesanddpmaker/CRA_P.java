/*
 * Reuses the whole album screen and swaps only the folder and name prefix it reads, so sorting and
 * the grid behave exactly as in CRA.
 */
package com.mibelor.shivaphotoframesanddpmaker;

import android.os.Environment;

/**
 * Album of the DP images that PEA_P saved (DP_Save_<ms>.jpg in the app's DCIM folder), newest
 * first.
 */
public class CRA_P extends CRA {
    @Override
    protected String folder() {
        return Environment.DIRECTORY_DCIM;
    }

    @Override
    protected String prefix() {
        return "DP_Save_";
    }
}
