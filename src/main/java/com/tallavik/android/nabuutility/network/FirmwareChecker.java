/*
 * Checks a server for newer band firmware and downloads it. checkFirmware posts an XML ProductCOP
 * description of the device, takes the first module's DownloadURL from the reply, fetches that URL
 * with FirmwareRequest and looks for the module named "nabu firmware" in the returned XML. The
 * ModuleListener hears onModuleFound when that version is higher than currentVersion and
 * onModuleSaved otherwise, with null when nothing usable came back. It hears onError2 for bad
 * input, no network or server errors. saveFirmware is a separate later step that fetches a chosen
 * module's file for a FileListener.
 */
package com.tallavik.android.nabuutility.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Response;
import com.tallavik.android.nabuutility.crypto.AppConstants;
import com.tallavik.android.nabuutility.crypto.Logger2;
import com.tallavik.android.nabuutility.crypto.NabuUtility;
import com.tallavik.android.nabuutility.models.Device;
import com.tallavik.android.nabuutility.requests2.FileDownloadRequest;
import com.tallavik.android.nabuutility.requests2.NetworkManager;
import com.tallavik.android.nabuutility.requests2.XmlRequest;
import com.tallavik.android.nabuutility.xml.BandSettingsSerializer;
import com.tallavik.android.nabuutility.xml.models.FirmwareUpdateResponse;
import com.tallavik.android.nabuutility.xml.models.Module;
import com.tallavik.android.nabuutility.xml.models.Platform;
import com.tallavik.android.nabuutility.xml.models.Product;
import com.tallavik.android.nabuutility.xml.models.ProductCOP;
import com.tallavik.android.nabuutility.xml.models.ProductCOPResponse;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public final class FirmwareChecker {
    /**
     * Receives every result of checkFirmware. ProductCopErrorListener reads this field through its
     * owner, and FirmwareErrorListener gets it passed in.
     */
    ModuleListener callback;
    public Context context;
    /**
     * The installed version to compare against; formatVersion uses only its first three
     * dot-separated parts.
     */
    String currentVersion;
    public FirmwareChecker(Context context, ModuleListener listener, String currentVersion) {
        this.context = context;
        this.currentVersion = currentVersion;
        callback = listener;
    }

    /**
     * Returns at once with onError2 when the device or its SKU, model or firmware version is
     * missing. Both requests run asynchronously on the NetworkManager queue, so this method
     * returns before any callback fires.
     */
    public final void checkFirmware(Device device) {
        if(device == null || TextUtils.isEmpty(device.mSKU) || TextUtils.isEmpty(device.mModelNumber) || TextUtils.isEmpty(device.mFirmwareVersion)) {
            callback.onError2("Device is empty");
            return;
        }
        if(NabuUtility.isNetworkConnected(context)) {

            ProductCOP productCOP = new ProductCOP();
            productCOP.Platform = new Platform();
            String osVer = Build.VERSION.RELEASE;
            // Only an exact zh_CN default locale selects "zh-CN"; every other locale, including
            // other Chinese ones, sends "en".
            String locale = "en";
            if(Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                locale = "zh-CN";
            }
            productCOP.Platform.Locale = locale;
            productCOP.Platform.SKU = device.mSKU;
            productCOP.Platform.OSVer = osVer;
            productCOP.Platform.Mfr = "RAZER";
            productCOP.Platform.Model = device.mModelNumber;

            productCOP.Product = new Product();
            productCOP.Product.Version = device.mFirmwareVersion;
            productCOP.Product.Name = "Miso";

            Logger2.logLongError("COP REQUEST", productCOP.toString());

            BandSettingsSerializer serializer = new BandSettingsSerializer();
            // The serialized XML is the body handed to XmlRequest for AppConstants.productUrl,
            // with ProductCOPResponse.class passed as the reply type.
            String xmlRequest = serializer.serialize(productCOP);
            Logger2.logInfoWithTag("ProductCOP", xmlRequest);

            XmlRequest<ProductCOPResponse> productCOPRequest = new XmlRequest<>(context, AppConstants.productUrl
                                , xmlRequest, ProductCOPResponse.class,
                                    new Response.Listener<ProductCOPResponse>() {
                                        @Override
                                        public void onResponse(ProductCOPResponse response) {
                                            // A null reply counts as an error. A reply with no
                                            // product, no modules or a null first module ends in
                                            // onModuleSaved(null) instead.
                                            if(response == null) {
                                                if(callback != null) {
                                                    callback.onError2("No response from server.");
                                                }
                                                Logger2.logError("response is null or empty");
                                                return;
                                            }
                                            if(response.Product == null || response.Product.ModuleList == null || response.Product.ModuleList.isEmpty()) {
                                                if(callback != null) {
                                                    callback.onModuleSaved(null);
                                                }
                                                Logger2.logError("Module List is null or empty");
                                                return;
                                            }

                                            if(response.Product.ModuleList.get(0) == null) {
                                                if(callback != null) {
                                                    callback.onModuleSaved(null);
                                                }
                                                Logger2.logError("Module List first Item is null or empty");
                                                return;
                                            }

                                            // Only the first module's DownloadURL is used; an
                                            // empty or unreadable URL ends the check with
                                            // onModuleSaved(null).
                                            String url = "";
                                            try {
                                                url = response.Product.ModuleList.get(0).DownloadURL;
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            Logger2.logLongError("URL", url);
                                            if(TextUtils.isEmpty(url)) {
                                                callback.onModuleSaved(null);
                                                return;
                                            }
                                            // The second request is created only inside the first
                                            // one's success handler, so the two calls always run
                                            // in this order.
                                            FirmwareRequest firmwareUpdateRequest = new FirmwareRequest(FirmwareChecker.this, context, url,
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            Logger2.logInfoWithTag("Firmware Check", response);
                                                            Module firmwareUpdate = null;
                                                            // The false argument makes Persister read
                                                            // non-strictly, so XML elements with no matching
                                                            // field are skipped rather than failing the parse.
                                                            Serializer persister2 = new Persister();
                                                            try {
                                                                FirmwareUpdateResponse firmwareUpdateResponse = persister2.read(FirmwareUpdateResponse.class, response, false);
                                                                // The first module named exactly "nabu firmware" is
                                                                // used. If none matches, firmwareUpdate stays null,
                                                                // the comparison below throws, and the catch reports
                                                                // onModuleSaved(null); a parse failure ends the same
                                                                // way.
                                                                for (Module module: firmwareUpdateResponse.ModuleList) {
                                                                    if (module.Name.equals("nabu firmware")) {
                                                                        firmwareUpdate = module;
                                                                        break;
                                                                    }
                                                                }

                                                                // Compares padded version strings: current "1.2.9"
                                                                // gives "  1  2  9" and the offered "1.2.10" gives "
                                                                // 1  2 10". A space sorts before '1', so the offer
                                                                // counts as newer. Equal or older versions go to
                                                                // onModuleSaved together with the module.
                                                                if (formatVersion(currentVersion).compareTo(formatVersion(firmwareUpdate.Version)) < 0) {
                                                                    Logger2.logError("New Version Available");
                                                                    if(callback != null) {
                                                                        callback.onModuleFound(firmwareUpdate);
                                                                    }
                                                                } else {
                                                                    if(callback != null) {
                                                                        callback.onModuleSaved(firmwareUpdate);
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                if(callback != null) {
                                                                    callback.onModuleSaved(null);
                                                                }
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    },new FirmwareErrorListener(FirmwareChecker.this, callback));
                                            // Add the request to the RequestQueue.
                                            NetworkManager.getInstance().addToRequestQueue(firmwareUpdateRequest);
                                        }
                                    }, new ProductCopErrorListener(FirmwareChecker.this));
            // Add the request to the RequestQueue.
            NetworkManager.getInstance().addToRequestQueue(productCOPRequest);
            Logger2.logLongError("Upload_Starting", "uploadFile = COP Request");
        } else {
            if(callback != null) {
                callback.onError2("No network available.");
            }
        }
    }

    /**
     * Downloads the module's file into the app's files directory; the listener gets the file only
     * when its MD5 matches the module's checksum.
     */
    public final void saveFirmware(Module module, FileListener listener) {
        // getName keeps only the last path segment of FileName, so the file always lands directly
        // in the files directory; an empty FileName falls back to firmware.bin.
        String fileName = TextUtils.isEmpty(module.FileName) ? "firmware.bin" : new File(module.FileName).getName();
        String filePath = new File(context.getFilesDir(), fileName).getAbsolutePath();
        FileDownloadRequest request = new FileDownloadRequest(context, module.DownloadURL, module.Checksum, filePath,
                new FirmwareFileSuccessListener(this, listener), new FirmwareFileErrorListener(this, listener));
        NetworkManager.getInstance().addToRequestQueue(request);
    }

    /**
     * Builds a sortable key from the first three dot-separated parts, each right-aligned to width
     * 3. With fewer than three parts it returns "", which sorts before any padded key.
     */
    public static String formatVersion(String versionName) {
        // Pattern.LITERAL makes "." a plain dot; as a regex it would match every character.
        String[] versionNumbers = Pattern.compile(".", Pattern.LITERAL).split(versionName);
        StringBuilder formattedVersion = new StringBuilder();
        if (versionNumbers.length >= 3) {
            for (int i = 0; i < 3; i++) {
                formattedVersion.append(String.format("%3s", versionNumbers[i]));
            }
        }
        return formattedVersion.toString();
    }
}
