/*
 * Singleton loader for the primary screen: getJsonUrl builds the request from location and the
 * one-shot altitude and pressure values, parse turns the JSON reply into PrimaryScreenData, and
 * then the sprite and thumbnail image downloads start. In diff-check mode the previous data is
 * kept, the new reply is compared with it index by index, the changed entries go into
 * redrawTargetList, and the new data takes the old data's place. Both image listeners must be set
 * before parse runs, because the error paths call them directly.
 */
package com.renvanix.sunnycomb.loader;

import com.renvanix.libwnihttp.HttpListener;
import com.renvanix.libwnihttp.ImageGetTask;
import com.renvanix.libwnijson.ModJSONObject;
import com.renvanix.libwniutil.UtilUrl;
import com.renvanix.sunnycomb.loader.data.PrimaryScreenData;
import com.renvanix.sunnycomb.loader.data.RepoData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PrimaryScreenDataLoader extends DataLoaderBase {

	/**
	 * Created eagerly and exposed only through getInstance, since the constructor is private.
	 */
	private static PrimaryScreenDataLoader instance = new PrimaryScreenDataLoader();

	private static final String URL_BASE = "http://g.app.example/grpt/app/api_primary_screen.fcgi";
	private String lat;
	private String lon;
	private String alt;
	private String pressure;
	/**
	 * When both flags are true, getJsonUrl sends only "global", so global takes precedence.
	 */
	private boolean isGlobal;
	private boolean isLocal;

	/**
	 * The running image tasks are kept so stopLoadImage can cancel them before a new load starts.
	 */
	private ImageGetTask imageGetTask = null;
	private ImageGetTask imageGetTaskThumb = null;
	private HttpListener.OnImageGetTaskListener onImageGetTaskListener = null;
	private HttpListener.OnImageGetTaskListener onImageGetTaskListenerThumb = null;

	private PrimaryScreenData primaryScreenData = null;
	/**
	 * Holds the newly parsed reply only while a diff-mode parse compares it with
	 * primaryScreenData.
	 */
	private PrimaryScreenData primaryScreenData2 = null;

	private boolean diffCheckMode = false;
	private boolean loadImage = false;

	/**
	 * Replaced by each diff-mode parse that has earlier data to compare against; otherwise it
	 * keeps its last contents.
	 */
	private List<RepoData> redrawTargetList = null;

	private PrimaryScreenDataLoader() {
		this.isGlobal = true;
		this.isLocal = false;
	}

	public static PrimaryScreenDataLoader getInstance() {
		return instance;
	}

	public void setDiffCheckMode(boolean on) {
		this.diffCheckMode = on;
	}

	public boolean getDiffCheckMode() {
		return diffCheckMode;
	}

	public List<RepoData> getRedrawTargetList() {
		return redrawTargetList;
	}

	public PrimaryScreenData getPrimaryScreenData() {
		return this.primaryScreenData;
	}

	public void setOnImageGetTaskListener(HttpListener.OnImageGetTaskListener l) {
		this.onImageGetTaskListener = l;
	}
	public void setOnImageGetTaskListenerThumb(HttpListener.OnImageGetTaskListener l) {
		this.onImageGetTaskListenerThumb = l;
	}

	/**
	 * Cancels whichever image tasks are still referenced and drops them; with none referenced it
	 * does nothing.
	 */
	public void stopLoadImage() {
		if (imageGetTask != null) {
			imageGetTask.cancel(true);
			imageGetTask = null;
		}
		if (imageGetTaskThumb != null) {
			imageGetTaskThumb.cancel(true);
			imageGetTaskThumb = null;
		}
	}

	private void startLoadImage() {
		stopLoadImage();
		startLoadRepoImage();
		startLoadThumbImage();
	}

	/**
	 * Without a sprite URL no task is created and the listener gets RES_ERROR with a null image
	 * right away.
	 */
	private void startLoadRepoImage() {
		if (primaryScreenData == null || primaryScreenData.getTop_sprite() == null) {
			onImageGetTaskListener.onFinish(HttpListener.HttpResult.RES_ERROR, null);
		}
		else {
			String url = primaryScreenData.getTop_sprite();
			if(isEmpty(url)) {
				onImageGetTaskListener.onFinish(HttpListener.HttpResult.RES_ERROR, null);
				return;
			}
			imageGetTask = new ImageGetTask(new UtilUrl(url).addTime().get(), null, onImageGetTaskListener);
			imageGetTask.start();
		}
	}

	/**
	 * Same flow as startLoadRepoImage, but for the thumbnail URL and its own listener and task.
	 */
	private void startLoadThumbImage() {
		if (primaryScreenData == null || primaryScreenData.getThumb_skymatch() == null) {
			onImageGetTaskListenerThumb.onFinish(HttpListener.HttpResult.RES_ERROR, null);
		}
		else {
			String url = primaryScreenData.getThumb_skymatch();
			if(isEmpty(url)) {
				onImageGetTaskListenerThumb.onFinish(HttpListener.HttpResult.RES_ERROR, null);
				return;
			}
			imageGetTaskThumb = new ImageGetTask(new UtilUrl(url).addTime().get(), null, onImageGetTaskListenerThumb);
			imageGetTaskThumb.start();
		}
	}

	private boolean isEmpty(String val) {
		return (val == null || val.equals(""));
	}

	@Override
	public void clearData() {
		// In diff-check mode the held data is kept because parse needs it as the baseline for the
		// comparison.
		if(diffCheckMode)
			return;
		if(primaryScreenData != null)
		{
			primaryScreenData.clear();
			primaryScreenData = null;
		}
	}

	@Override
	public void parse(String json) {
		// A null reply is ignored: the data is kept and no listener is called.
		if (json != null) {
			clearData();
			try {
				loadImage = false;
				ModJSONObject root = new ModJSONObject(json);
				if(!this.diffCheckMode)
				{
					primaryScreenData = new PrimaryScreenData(root);
					loadImage = true;
				}
				else {
					primaryScreenData2 = new PrimaryScreenData(root);
					// If no data is held yet there is nothing to compare, so primaryScreenData
					// stays null and the thumbnail load below reports RES_ERROR.
					if(primaryScreenData != null)
					{
						if(this.redrawTargetList != null)
							this.redrawTargetList.clear();
						this.redrawTargetList = new ArrayList<RepoData>();
						// The count comes from the old data, so if it has 3 entries and the new
						// one has 5, only indexes 0 to 2 are checked; an entry for which diff
						// returns true is queued as the new version.
						for(int i=0; i<primaryScreenData.getRepoDataSize(); i++)
						{
							RepoData data = primaryScreenData.getRepoData(i);
							RepoData data2 = primaryScreenData2.getRepoData(i);
							if(data != null)
							{
								if(data.diff(data2))
								{
									this.redrawTargetList.add(data2);
									this.loadImage = true;
								}
							}
						}
						// The old data is cleared and the new data becomes current, so the next
						// diff-mode parse compares against it.
						primaryScreenData.clear();
						primaryScreenData = primaryScreenData2;
						primaryScreenData2 = null;
					}
				}

				// A full parse or any detected change reloads both images; a diff-mode parse with
				// no change refreshes only the thumbnail.
				if(loadImage)
					startLoadImage();
				else
					startLoadThumbImage();
			} catch (JSONException e) {
				// On malformed JSON this clears the data in normal mode; in diff-check mode
				// clearData returns early and the old data stays.
				clearData();
			}
		}
	}

	@Override
	public String getJsonUrl() {
		// lat and lon are always sent, and a timestamp is appended last.
		UtilUrl utilUrl = new UtilUrl(URL_BASE);
		utilUrl.addParam("lat", lat);
		utilUrl.addParam("lon", lon);
		if(isGlobal)
			utilUrl.addParam("global", "1");
		else if(isLocal)
			utilUrl.addParam("local", "1");
		// altitude and pressure are sent only once per setting
		if(alt != null)
		{
			utilUrl.addParam("alt", alt);
			alt = null;
		}
		if(pressure != null)
		{
			utilUrl.addParam("pressure", pressure);
			pressure = null;
		}
		utilUrl.addTimestamp();
		return utilUrl.getUrl();
	}

	/**
	 * Takes effect at the next getJsonUrl call.
	 */
	public void setParam(boolean isGlobal, boolean isLocal,
			String lat, String lon) {
		this.lat = lat;
		this.lon = lon;
		this.isGlobal = isGlobal;
		this.isLocal = isLocal;
	}

	public void setAltitude(String altitude)
	{
		this.alt = altitude;
	}

	public void setPressure(String pressure)
	{
		this.pressure = pressure;
	}

	/**
	 * Needs a successful parse first, because it goes straight to primaryScreenData.
	 */
	public void setThanks(int index, int thanks) {
		primaryScreenData.setThanks(index, thanks);
	}
}
