package unnamed;

/** An API request: its path; its instance fields are its parameters (see HttpManager.buildParams). */
public interface ApiRequest {
    String getApi();
}
