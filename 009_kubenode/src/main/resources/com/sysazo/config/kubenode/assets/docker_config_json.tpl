{"auths":{"%%HOST%%":{"auth":"%%AUTH%%"}}}
