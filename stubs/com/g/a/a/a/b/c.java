// Stand-in: Universal Image Loader 1.9.5 cache.disc.naming.Md5FileNameGenerator under its shrunk name com.g.a.a.a.b.c.
package com.g.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c extends Md5FileNameGenerator {
}
