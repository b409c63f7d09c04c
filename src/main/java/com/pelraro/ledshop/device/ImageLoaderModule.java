package com.pelraro.ledshop.device;

import c.a.a.r.a_2;

public final class ImageLoaderModule extends a_2 {

}
