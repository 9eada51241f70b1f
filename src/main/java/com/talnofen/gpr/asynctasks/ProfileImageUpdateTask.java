/*
 * Uploads the image file given at construction to the profile image endpoint on a worker thread
 * while a horizontal progress toast is shown. The first execute argument goes to the
 * ImageTransmitService constructor and the file path to its upload call. The Boolean outcome
 * decides which toast onPostExecute shows.
 */
package com.talnofen.gpr.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.talnofen.gpr.common.exceptions.GPRException;
import com.talnofen.gpr.service.ImageTransmitService;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;

public class ProfileImageUpdateTask extends
    AsyncTask<String, String, Boolean> {

  public static final String CLASS_NAME = "ProfileImageUpdateTask";
  private Activity mActivity;
  private String filePath;
  /**
   * Receives true only after a successful upload; failures are shown as toasts and never reach it.
   */
  GenericCallback<Boolean> callback;
  SuperActivityToast superActivityToast = null;

  public ProfileImageUpdateTask(Activity activity, String imageFilePath) {
    this.mActivity = activity;
    this.filePath = imageFilePath;
    // Built in the constructor so the same toast object is shown in onPreExecute and dismissed on
    // completion or cancellation.
    superActivityToast = new SuperActivityToast(mActivity, SuperToast.Type.PROGRESS_HORIZONTAL);
  }

  @Override
  protected void onPreExecute() {
    Log.i(CLASS_NAME + "onPreExecute", "Transmitting Profile Image...");
    superActivityToast.setText("Uploading...");
    // Indeterminate mode, so the fixed 20, 60 and 100 progress values set along the way do not
    // measure bytes sent.
    superActivityToast.setIndeterminate(true);
    superActivityToast.setMaxProgress(100);
    superActivityToast.setProgress(20);
    superActivityToast.setAnimations(SuperToast.Animations.POPUP);
    superActivityToast.show();
  }

  @Override
  protected Boolean doInBackground(String... params) {
    Boolean transmitSuccess;
    Log.i(CLASS_NAME + "doInBackground", "Attempting to load recent referrals");

    // No onProgressUpdate is overridden, so publishing the arguments has no visible effect.
    publishProgress(params);

    try {
      String imgUrl = "https://api.backend.example/api/profile/image";
      // params[0] is required; with no arguments the index error is caught below like any upload
      // failure.
      ImageTransmitService imageTransmitService = new ImageTransmitService(params[0]);
      transmitSuccess = imageTransmitService.sendImageAsHttpPost(imgUrl, filePath);
      superActivityToast.setProgress(60);
    } catch (Exception e) {
      GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME,
          CLASS_NAME + "doInBackground");
      ex.takeAction("Image Save Failed on Server", mActivity);
      // Null marks an exception, distinct from false, which means the upload call itself returned
      // false; onPostExecute shows the same failure toast for both.
      transmitSuccess = null;
    }
    return transmitSuccess;
  }


  @Override
  protected void onPostExecute(Boolean ret) {
    Log.i(CLASS_NAME + "onPostExecute", "Successfully completed transmitting profile image");
    if (null == ret) {
      superActivityToast.dismiss();
      SuperActivityToast.create(mActivity, "Image Save Failed on Server", SuperToast.Duration.MEDIUM,
          Style.getStyle(Style.RED, SuperToast.Animations.FLYIN)).show();
    } else if (ret) {
      superActivityToast.setProgress(100);
      superActivityToast.dismiss();
      showToast("Profile photo saved");
      if (callback != null) {
        callback.onComplete(ret);
      }
    } else {
      superActivityToast.dismiss();
      SuperActivityToast.create(mActivity, "Image Save Failed on Server", SuperToast.Duration.MEDIUM,
          Style.getStyle(Style.RED, SuperToast.Animations.FLYIN)).show();
    }
  }

  @Override
  protected void onCancelled(Boolean result) {
    super.onCancelled(result);
    // Cancelling removes the progress toast without a failure toast or a callback.
    superActivityToast.dismiss();
  }

  /**
   * Uses default styling, unlike the red failure toasts built with Style.getStyle.
   */
  private void showToast(String message) {
    SuperActivityToast toast = new SuperActivityToast(mActivity);
    toast.setDuration(SuperToast.Duration.MEDIUM);
    toast.setText(message);
    toast.show();
  }

  public void setCallback(GenericCallback<Boolean> callback) {
    this.callback = callback;
  }

}
