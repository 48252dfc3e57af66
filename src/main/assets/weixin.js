/*
 * Post detail web body of articles taken from public-account pages (DetailFeedFragment): such
 * pages keep the real address of their media in data-src and load it lazily with their own
 * script, which is not here. DetailFeedFragment calls tryLoadImages, tryLoadVideos and
 * tryLoadAudios one second after the page is built; each moves data-src into src.
 * articleInfo (set by the page) holds the author of the article.
 */
function copyDataSrc(selector) {
    var nodes = document.querySelectorAll(selector);
    var count = 0;
    for (var i = 0; i < nodes.length; i++) {
        var node = nodes[i];
        var src = node.getAttribute('data-src');
        if (src && node.getAttribute('src') !== src) {
            node.setAttribute('src', src);
            count++;
        }
    }
    return count;
}

function tryLoadImages() {
    return copyDataSrc('img[data-src]');
}

function tryLoadVideos() {
    return copyDataSrc('iframe[data-src], video[data-src]');
}

function tryLoadAudios() {
    return copyDataSrc('audio[data-src]');
}
