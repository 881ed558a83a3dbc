/*
 * Gives fragments a common base: on creation each gets a data-access helper bound to its context,
 * a Handler, and a tablet flag read from a boolean resource. Subclasses can also ask whether a
 * purchase has been recorded in the app's private preferences.
 */
package com.quavevex.medapps.auscultation.fndbas;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.database.AppUtilDAO;

//************************************************
public abstract class FndBaseFragment extends Fragment
{
  protected AppUtilDAO appDAO;
  protected boolean isTablet = false;

  protected Handler mHandler;


  //******************************************************
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    appDAO = new AppUtilDAO(getContext());
    mHandler = new Handler();
    isTablet = getResources().getBoolean(R.bool.isTablet);
  }

  //******************************************************
  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // Reads the flag here as well, because onAttach runs before onCreate, so the flag already
    // holds the resource value during that earlier phase.
    isTablet = getResources().getBoolean(R.bool.isTablet);
  }

  //******************************************************
  protected Boolean GetPurchased()
  {
    // Returns false when no PURCHASED entry exists in the file. getContext() is null while the
    // fragment is detached, so call this only while it is attached.
    return getContext().getSharedPreferences(FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE).getBoolean("PURCHASED", false);
  }

}
