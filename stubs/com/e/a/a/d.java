// Stand-in: android-async-http 1.4.9 com.loopj.android.http.ResponseHandlerInterface under its shrunk name com.e.a.a.d.
package com.e.a.a;

import com.loopj.android.http.ResponseHandlerInterface;

public interface d extends ResponseHandlerInterface {
}
