package app.sdk.facade;

/** Options for a SdkFacade; none are read yet. */
public class SdkFacadeConfig {
}
