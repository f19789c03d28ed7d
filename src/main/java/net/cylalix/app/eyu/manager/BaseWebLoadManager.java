package net.cylalix.app.eyu.manager;

/** A web load whose result is the answer's raw text. */
public class BaseWebLoadManager extends AbstractWebLoadManager<String> {

    @Override
    protected String paserJSON(String raw) {
        return raw;
    }
}
