// Stand-in: support library 28.0.0 AppCompatActivity under its shrunk name android.support.v7.app.f.
package android.support.v7.app;

public class f extends AppCompatActivity {
}
