/*
 * Shows one news item, fetched from the API by the id in the arguments with the token stored in
 * the account preferences. If the answer says the item has text, its page loads in a WebView, and
 * a button offers the PDF when one is named. Otherwise the PDF is downloaded at once and handed to
 * a viewer, and the fragment removes itself when it resumes. PDF links clicked inside the page use
 * the same download path. The fields dest_file_path and download_file_url pass the file name and
 * URL from the UI thread to the background download, so they must be set before downloadAndOpenPDF
 * is called.
 */
package com.jalnono.glamf.Actualite;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalnono.glamf.Model.Account;
import com.jalnono.glamf.Model.ApiHeader;
import com.jalnono.glamf.Model.FicheActu;
import com.jalnono.glamf.R;
import com.jalnono.glamf.navigation.MainActivity;
import com.jalnono.gofast.api.ApiManager;
import com.jalnono.gofast.api.helper.AbstractDownLoadHelper;
import com.jalnono.gofast.api.helper.JsonDownLoadHelper;
import com.jalnono.gofast.api.util.ApiUtil;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class FicheActualite extends Fragment {

    private WebView webView;
    private ProgressBar loading;
    public static final String ID_ACTU = "idActu";
    private SharedPreferences auth;
    private String auth_token;
    private ApiManager api;
    private Button viewPdf;
    /**
     * Set once the item turns out to be PDF only. From then on, onResume removes this fragment
     * instead of fetching the item again.
     */
    private boolean onlyPDF = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater
                .inflate(R.layout.web_view_fragment, container, false);

        loading = (ProgressBar) view.findViewById(R.id.progressBar_webview);
        viewPdf = (Button) view.findViewById(R.id.button_pdf_actu);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean loaded = false;
                // Links ending in "pdf" are downloaded and handed to a PDF viewer, and the WebView
                // stays on its page. Other links use the default handling.
                if (url.endsWith("pdf")) {
                    loaded = true;
                    if (canDisplayPdf(getActivity())) {
                        Toast.makeText(getActivity(), "PDF en cours de téléchargement", Toast.LENGTH_SHORT).show();
                        dest_file_path = url;
                        // The greedy pattern removes everything up to the last doc=, so a link
                        // ending in &doc=a.pdf is saved as a.pdf. downloadFile checks the name
                        // again.
                        dest_file_path = dest_file_path.replaceAll(".*doc=", "");
                        download_file_url = url;
                        downloadAndOpenPDF();
                    } else {
                        Toast.makeText(getActivity(), "Aucune application pour ouvrir le PDF trouvée", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    loaded = super.shouldOverrideUrlLoading(view, url);
                }
                return loaded;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner whenever a page finishes loading, including pages reached
                // through links.
                loading.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Locks the drawer closed and hides its indicator, so the action bar shows the up arrow
        // that onOptionsItemSelected handles.
        MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MainActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);

        return view;
    }

    @Override
    public void onResume() {
        // After a PDF-only item has been opened, returning here removes this screen instead of
        // reloading it.
        if (onlyPDF) {
            super.onResume();
            getFragmentManager().popBackStack();
        } else {
            // Rereads the token and requests the item again on every resume, in addition to the
            // request sent in onCreate.
            auth = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
            auth_token = auth.getString("auth_token", null);
            api = new ApiManager(getActivity(), Account.API_URL);
            api.downLoad((AbstractDownLoadHelper) loadHelperFicheActu
                    .addGet("auth_token", auth_token).addGet("id", getArguments().get(ID_ACTU)));
            super.onResume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required for onOptionsItemSelected to receive the up button.
        setHasOptionsMenu(true);
        /*
        * Récupère le jeton en mémoire partagée
       * et télécharge la fiche d'actualité
       */
        auth = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
        auth_token = auth.getString("auth_token", null);
        api = new ApiManager(getActivity(), Account.API_URL);
        api.downLoad((AbstractDownLoadHelper) loadHelperFicheActu
                .addGet("auth_token", auth_token).addGet("id", getArguments().get(ID_ACTU)));
        /*-------Methode pour afficher le bouton back de navigation-----------*/
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * These fields are shared by the fetch result, the WebView link handler and the download
     * thread. pdf holds the raw name from the answer.
     */
    String pdf;
    String dest_file_path;
    String download_file_url;

    /**
     * Downloads the PDF in a background thread and opens it
     * with an application able to display PDF files
     */
    public void downloadAndOpenPDF() {
        // The download runs on a worker thread because Android forbids network access on the main
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // null means the name was rejected or the download failed.
                File downloaded = downloadFile(download_file_url);
                if (downloaded == null) {
                    return;
                }
                // Only a non-null file reaches this point, and downloadFile returns one only after
                // writing and closing it, so the viewer receives the complete file.
                Uri path = Uri.fromFile(downloaded);
                try {

                    // If no activity accepts this intent, the exception is only logged and nothing
                    // else happens.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.d("Error", "Message " + e);

                }
            }
        }).start();
    }


    /**
     * Receives a context and checks if we have apps to handle the pdf
     *
     * @param context
     * @return whether has or not apps to handle the pdf
     */
    public static boolean canDisplayPdf(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        // True when at least one activity accepts a VIEW intent for the application/pdf type as a
        // default action.
        if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Downloads the file into the public downloads directory
     */
    public File downloadFile(String fileUrl) {

        File file = null;

        try {
            URL url1 = new URL(fileUrl);
            // Rebuilding through the multi-argument URI constructor quotes characters that are not
            // allowed in a URL, so a space in the path becomes %20 before connecting.
            URI uri = new URI(url1.getProtocol(),
                    url1.getUserInfo(), url1.getHost(), url1.getPort(),
                    url1.getPath(), url1.getQuery(), url1.getRef());
            url1 = uri.toURL();
            fileUrl = url1.toString();
            /**
             * Getting the downloads directory, or a folder under the
             * root directory if it is not available
             */

            String extStorageDirectory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString();

            // When the downloads path is empty, a GLAMF_pdf folder is created under the system
            // root and used instead.
            if (extStorageDirectory == null || "".equals(extStorageDirectory)) {
                extStorageDirectory = Environment.getRootDirectory().toString();
                new File(extStorageDirectory, "GLAMF_pdf").mkdir();
                extStorageDirectory = extStorageDirectory + "/GLAMF_pdf";
            }

            URL url = new URL(fileUrl);

            Log.d("Download File", "Connect to: " + url.getHost() + url.getPath());

            /**
             * Opening a URL Connection
             **/
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            /**
             * Set request type for the URL Connection
             **/
            urlConnection.setRequestMethod("GET");
            /**
             * Let URL connection knows to send Bytes of data
             **/
            urlConnection.setDoOutput(true);
            /**
             * Connect to the URL to see if it is success or not
             **/
            urlConnection.connect();

            /**
             * Creating the destination file
             **/
            file = new File(extStorageDirectory, dest_file_path);
            String basePath = new File(extStorageDirectory).getCanonicalPath() + File.separator;
            // Rejects names that resolve outside the target folder. For example, ../x.pdf leaves
            // the base path, and null is returned before anything is written. The trailing
            // separator stops a sibling folder whose name starts the same way from passing the
            // check.
            if (!file.getCanonicalPath().startsWith(basePath)) {
                Log.d("Error", "Message invalid file name: " + dest_file_path);
                urlConnection.disconnect();
                return null;
            }
            /**
             * Setting the File path to FileOutputStream
             **/
            FileOutputStream fileOutput = new FileOutputStream(file);

            /**
             * Getting input stream from URL connection
             **/
            InputStream inputStream = urlConnection.getInputStream();

            /**
             * Getting the actual size of the file
             **/
            int downloadedSize = urlConnection.getContentLength();

            /**
             * Initializing a 50kb byte array
             **/
            byte[] buffer = new byte[1024 * 50];
            // Copies in 50 KB chunks until read returns -1 at the end of the stream. The content
            // length is only logged, and it is -1 when the server sends none.
            int bufferLength = 0;

            /**
             * Reading inputStream and writing it into fileOutput (Buffering
             * bufferLength Kb data)
             **/
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                fileOutput.write(buffer, 0, bufferLength);
            }

            /**
             * Closing the output file
             **/
            Log.d("Download File", "Size : " + downloadedSize);
            // The output is closed only on the success path, and the file is returned only after
            // this.
            fileOutput.close();

        } catch (MalformedURLException e) {
            // Failures are logged and give null, so no viewer opens a missing or truncated file.
            Log.d("Error", "Message " + e);
            file = null;
        } catch (IOException e) {
            Log.d("Error", "Message " + e);
            file = null;
        } catch (Exception e) {
            Log.d("Error", "Message " + e);
            file = null;
        }
        return file;

    }


    private JsonDownLoadHelper loadHelperFicheActu = new JsonDownLoadHelper(
            FicheActu.OPT_Fiche, FicheActu.class) {

        @Override
        public String onBeforeParsing(String result, AjaxStatus status) {
            return null;
        }

        @Override
        public void onFinalResult(String result, AjaxStatus status,
                                  Object data) {
            // Reads the header object from the raw result to decide success before the parsed item
            // is used.
            JsonObject json = ApiUtil
                    .getJsonObjectFromPath(result, "header");
            ApiHeader apiHeader = parser.fromJson(json, ApiHeader.class);
            if (apiHeader.isOK()) {
                FicheActu fiche = (FicheActu) data;
                // Builds the download URL from the API base, the token and the PDF name. This URL
                // and dest_file_path are set here for both the button and the PDF-only path.
                final String pdfurl = Account.API_URL + "ouvre_docsmart.php?auth_token=" + auth_token + "&doc=" + fiche.getPdf();
                pdf = fiche.getPdf();
                dest_file_path = fiche.getPdf();
                // Slashes are removed so the name is a single path component: docs/actu/x.pdf is
                // saved as docsactux.pdf.
                dest_file_path = dest_file_path.replaceAll("/", "");
                download_file_url = pdfurl;
                // JavaScript and file access are enabled before the page loads.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAllowFileAccess(true);


                // texte is compared as the string true, and any other value treats the item as PDF
                // only.
                if (fiche.getTexte().contentEquals("true")) {
                    webView.loadUrl(Account.API_URL + "actuVisu.php?auth_token=" + auth_token + "&id=" + fiche.getId());
                    // The PDF button appears only when the answer names a PDF.
                    if (!("".equals(fiche.getPdf()) || fiche.getPdf().equals(null))) {
                        viewPdf.setVisibility(View.VISIBLE);
                        viewPdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (canDisplayPdf(getActivity())) {
                                    Toast.makeText(getActivity(), "PDF en cours de téléchargement", Toast.LENGTH_SHORT).show();
                                    downloadAndOpenPDF();
                                } else {
                                    Toast.makeText(getActivity(), "Aucune application pour ouvrir le PDF trouvée", Toast.LENGTH_SHORT).show();

                                }

                            }
                        });
                    }
                } else if (!onlyPDF) {
                    // Set before downloading so the resume after the viewer closes pops this
                    // fragment, and the second answer (onCreate and onResume both ask) opens
                    // nothing more.
                    onlyPDF = true;
                    Toast.makeText(getActivity(), "PDF en cours de téléchargement", Toast.LENGTH_SHORT).show();
                    if (canDisplayPdf(getActivity())) {
                        downloadAndOpenPDF();
                    } else {
                        Toast.makeText(getActivity(), "Aucune application pour ouvrir le PDF trouvée", Toast.LENGTH_SHORT).show();
                        // Because onlyPDF is already true, calling onResume here removes the
                        // fragment when no PDF viewer exists.
                        onResume();
                    }

                }


            } else {
                // On an API error, the server's client label is shown and this screen is removed.
                Toast.makeText(getActivity(), apiHeader.getLabelClient(),
                        Toast.LENGTH_SHORT).show();
                FragmentManager frgManager = getActivity().getSupportFragmentManager();
                frgManager.popBackStack();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow removes this fragment, and other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager frgManager = getActivity().getSupportFragmentManager();
                frgManager.popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
