/*
 * Receives a FetchTask result: the response body when ready, or an error message.
 */
package app.channels.indonesia;

public interface SourceListener {
	public void onSourceReady(String res);
	public void onSourceError(String res);
}
