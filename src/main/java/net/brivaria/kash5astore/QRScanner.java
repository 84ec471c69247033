/*
 * QR code scanner that MenuFragment adds over the content. It scans one code with the camera
 * (asking for the CAMERA permission first when it is not granted) and opens ProductDetails for the
 * scanned product id with context "QRScanner", in place of this screen.
 */
package net.brivaria.kash5astore;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class QRScanner extends Fragment {

    static final int REQUEST_CAMERA = 200;
    DecoratedBarcodeView bv_scanner;
    /**
     * Asked once per screen: the permission dialog pauses and resumes this fragment, so asking on
     * every resume would repeat the dialog after a refusal.
     */
    boolean permission_asked = false;

    public QRScanner() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_qr_scanner, container, false);
        bv_scanner = v.findViewById(R.id.bv_scanner);
        bv_scanner.setStatusText(getString(R.string.scan_qr_code_hint));
        bv_scanner.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                onCodeScanned(result.getText());
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            bv_scanner.resume();
        } else if (!permission_asked) {
            permission_asked = true;
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bv_scanner.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            bv_scanner.resume();
        }
    }

    /**
     * The code holds the product id. The scanner is popped first, so Back from the product goes to
     * the screen under the scanner and the camera is released.
     */
    void onCodeScanned(String text) {
        if (AppHelper.isEmptyString(text) || !isAdded()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("context", "QRScanner");
        bundle.putString("id", text.trim());
        getActivity().getSupportFragmentManager().popBackStack();
        AppHelper.openScreen(getActivity(), new ProductDetails(), bundle);
    }
}
