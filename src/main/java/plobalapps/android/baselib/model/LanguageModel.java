package plobalapps.android.baselib.model;

/** A language that the app offers: its name, code, and where and under which namespace its texts are. */
public class LanguageModel {

    private String name;
    private String country_code;
    private String language_namespace;
    private String source_type;

    public LanguageModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getLanguage_namespace() {
        return language_namespace;
    }

    public void setLanguage_namespace(String language_namespace) {
        this.language_namespace = language_namespace;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    /** The language as JSON (its fields), the form in which the preferences keep it. */
    @Override
    public String toString() {
        return new com.google.gson.Gson().toJson(this);
    }
}
