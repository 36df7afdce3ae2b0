// Stand-in for the mobile-ads SDK's initialization listener (the SDK is not served here).
package initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
