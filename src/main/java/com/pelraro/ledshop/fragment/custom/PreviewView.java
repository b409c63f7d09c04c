package com.pelraro.ledshop.fragment.custom;

import com.pelraro.ledshop.base.Startable;

interface PreviewView extends Startable {
}
