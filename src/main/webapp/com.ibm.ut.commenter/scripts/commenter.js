/*
 * Script of a topic page with comments: fits the comments frame to the height of its content.
 */
function frameLoad() {
	var frame = document.getElementById("commenterFrame");
	if (frame && frame.contentWindow && frame.contentWindow.document.body) {
		frame.style.height = (frame.contentWindow.document.body.scrollHeight + 20) + "px";
	}
}
