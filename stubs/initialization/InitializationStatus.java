// Stand-in for the mobile-ads SDK's initialization status (the SDK is not served here).
package initialization;

public interface InitializationStatus {
}
