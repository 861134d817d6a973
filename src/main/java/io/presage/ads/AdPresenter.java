package io.presage.ads;

public interface AdPresenter {
    /**
     * In BaseAd, prepare creates the item list that addContent appends to, so it must come first.
     */
    void prepare();

    void addContent(String type, String content);

    void hide();
}
