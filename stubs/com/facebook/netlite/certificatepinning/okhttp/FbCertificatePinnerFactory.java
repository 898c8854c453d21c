// Stand-in for the maker's certificate pinner factory (not served by a registry): its pin set is
// the maker's own, so this one gives OkHttp's pinner with no pins, which trusts the system's CAs.
package com.facebook.netlite.certificatepinning.okhttp;

import okhttp3.CertificatePinner;

public final class FbCertificatePinnerFactory {
  private FbCertificatePinnerFactory() {}

  public static CertificatePinner create() {
    return CertificatePinner.DEFAULT;
  }
}
