/*
 * Stand-in for the platform's open style of a shown form: how it shows and in which container; its
 * size is accepted and not drawn.
 */
package kd.bos.form;

public class OpenStyle {

    private ShowType showType;

    private String targetKey;

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
