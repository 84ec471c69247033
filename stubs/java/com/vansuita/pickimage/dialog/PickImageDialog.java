/* Stand-in for the PickImage library (vansuita), which no registry serves: a dialog offering
 * the camera and the gallery. The picture taken (the camera app's small preview) or picked
 * (scaled down to at most MAX_SIDE pixels a side) is saved as a JPEG in the app's files and
 * handed to the IPickResult. */
package com.vansuita.pickimage.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds its two buttons from the PickSetup passed through the fragment arguments, so the setup
 * survives re-creation; the camera button first asks for the camera permission if needed and opens
 * the camera once it is granted, and the gallery picture is decoded twice, first only for its size
 * and then with a sample size doubled until its longer side fits (3000 pixels gives 4, so 750).
 */
public class PickImageDialog extends DialogFragment {
    private static final int CAMERA = 1, GALLERY = 2, MAX_SIDE = 1024;

    private IPickResult listener;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        Bundle args = new Bundle();
        args.putSerializable("setup", setup);
        dialog.setArguments(args);
        return dialog;
    }

    public PickImageDialog setOnPickResult(IPickResult listener) {
        this.listener = listener;
        return this;
    }

    public PickImageDialog show(FragmentManager manager) {
        show(manager, "PickImageDialog");
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PickSetup setup = (PickSetup) requireArguments().getSerializable("setup");
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(setup.getButtonOrientation());
        buttons.addView(button("Camera", setup.getCameraIcon(), v -> openCamera()));
        buttons.addView(button("Gallery", setup.getGalleryIcon(), v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY)));
        return buttons;
    }

    private Button button(String text, int icon, View.OnClickListener onClick) {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        button.setOnClickListener(onClick);
        return button;
    }

    private void openCamera() {
        // The manifest asks for the camera, so the camera app may only be started once granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) openCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a picture the dialog stays open for another try.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        try {
            Bitmap bitmap = requestCode == CAMERA ? (Bitmap) data.getParcelableExtra("data") : decode(data.getData());
            if (bitmap == null) return;
            File file = new File(requireContext().getFilesDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            if (listener != null) listener.onPickResult(new PickResult(bitmap, file.getPath()));
            dismiss();
        } catch (IOException e) {
            Log.w("PickImageDialog", "picture not read", e);
        }
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
