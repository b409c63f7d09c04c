package com.pelraro.ledshop.fragment.custom;

interface PreviewView {
}
