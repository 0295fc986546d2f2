/*
 * Callback that receives the index of the newly selected page.
 */
package listener;

/** Told which page of a pager was selected. */
public interface PageSelectedListener {
    void onSelected(int position);
}
